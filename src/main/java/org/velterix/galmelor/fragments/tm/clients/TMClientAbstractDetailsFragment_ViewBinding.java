/*
 * Connects TMClientAbstractDetailsFragment's annotated fields to views in an inflated layout. It
 * routes clicks on the add-note and edit-note views to onAddNote and onEditNote. The constructor
 * does the binding, and unbind clears it and may run only once.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMClientAbstractDetailsFragment_ViewBinding implements Unbinder {
  public TMClientAbstractDetailsFragment target;

  public View addNoteView;

  public View editNoteView;

  /**
   * Required views throw if the layout lacks them. The spinner layout and spinner are optional and
   * may be left null. The two driver buttons come from plain findViewById, so they are null
   * whenever the layout has no such view.
   */
  @UiThread
  public TMClientAbstractDetailsFragment_ViewBinding(final TMClientAbstractDetailsFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_note, "field 'addNote' and method 'onAddNote'");
    target.addNote = Utils.castView(view, R.id.add_note, "field 'addNote'", Button.class);
    addNoteView = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a quick double tap opens a single note dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNote();
      }
    });
    target.noteContainer = Utils.findRequiredView(source, R.id.note_container, "field 'noteContainer'");
    target.textNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'textNote'", TextView.class);
    target.chooseTimeButton = Utils.findRequiredViewAsType(source, R.id.schedule_strict_time, "field 'chooseTimeButton'", Button.class);
    target.addDriverSpinnerLayout = Utils.findOptionalViewAsType(source, R.id.add_driver_spinner_layout, "field 'addDriverSpinnerLayout'", LinearLayout.class);
    target.addDriverSpinner = Utils.findOptionalViewAsType(source, R.id.add_driver_spinner, "field 'addDriverSpinner'", Spinner.class);
    target.addDriverButton = source.findViewById(R.id.add_driver_button);
    target.removeDriverButton = source.findViewById(R.id.remove_driver_button);
    // The edit-note view backs no field; it is kept only so unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.edit_note, "method 'onEditNote'");
    editNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditNote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMClientAbstractDetailsFragment target = this.target;
    // Clearing target first makes a second unbind fail at once instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addNote = null;
    target.noteContainer = null;
    target.textNote = null;
    target.chooseTimeButton = null;
    target.addDriverSpinnerLayout = null;
    target.addDriverSpinner = null;
    target.addDriverButton = null;
    target.removeDriverButton = null;

    // Removing the listeners stops the views from holding a reference back to the fragment.
    addNoteView.setOnClickListener(null);
    addNoteView = null;
    editNoteView.setOnClickListener(null);
    editNoteView = null;
  }
}
