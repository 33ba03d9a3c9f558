/*
 * Finds the note fragment's text input and template list by id and stores them on the fragment. It
 * also gives the plus and clear buttons click listeners that call onSaveNoteClicked and
 * onClearClicked. The button views are kept in fields so unbind can remove those listeners. unbind
 * nulls target on its first call, so a second call throws.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemNoteFragment_ViewBinding implements Unbinder {
  public CustomizeOrderItemNoteFragment target;

  public View clearButton;

  public View saveButton;

  @UiThread
  public CustomizeOrderItemNoteFragment_ViewBinding(CustomizeOrderItemNoteFragment target,
      View source) {
    this.target = target;

    View view;
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.note_input, "field 'noteInput'", AutoCompleteTextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.plus_button, "method 'onSaveNoteClicked'");
    saveButton = view;
    // The debouncing listener drops a repeat tap that comes before the first is handled, so a
    // double tap does not save two notes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveNoteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_button, "method 'onClearClicked'");
    clearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemNoteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteInput = null;
    target.listView = null;

    // Removing the listeners stops a late tap from reaching a fragment whose views have already
    // been cleared.
    saveButton.setOnClickListener(null);
    saveButton = null;
    clearButton.setOnClickListener(null);
    clearButton = null;
  }
}
