/*
 * Binds TMItemDetailsNoteFragment to its inflated layout. The constructor stores the note input
 * and list in the fragment's fields and routes the plus and clear buttons to onSaveNoteClicked and
 * onClearClicked, and unbind undoes all of it. A missing id makes the constructor throw, and a
 * second unbind throws as well.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMItemDetailsNoteFragment_ViewBinding implements Unbinder {
  public TMItemDetailsNoteFragment target;

  public View plusButtonView;

  public View clearButtonView;

  @UiThread
  public TMItemDetailsNoteFragment_ViewBinding(final TMItemDetailsNoteFragment target, View source) {
    this.target = target;

    target.noteInput = Utils.findRequiredViewAsType(source, R.id.note_input, "field 'noteInput'", EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // Button views are kept in fields only so unbind can detach their listeners. The debouncing
    // listener ignores rapid repeat taps.
    plusButtonView = Utils.findRequiredView(source, R.id.plus_button, "method 'onSaveNoteClicked'");
    plusButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveNoteClicked();
      }
    });
    clearButtonView = Utils.findRequiredView(source, R.id.clear_button, "method 'onClearClicked'");
    clearButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMItemDetailsNoteFragment target = this.target;
    // Clearing target first marks the binding as used up, which is what makes a repeat call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteInput = null;
    target.listView = null;

    plusButtonView.setOnClickListener(null);
    plusButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
