/*
 * Wires the time dialog's required views and button clicks, then undoes that wiring on unbind. The
 * two pickers are looked up with a type check, and OK and cancel are routed to onOkClicked and
 * onCancelClicked through debouncing click listeners. The button views are kept so unbind can
 * detach their listeners.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PickItemTimeDialogFragment_ViewBinding implements Unbinder {
  public PickItemTimeDialogFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  public View cancelButtonView;

  public View okButtonView;

  @UiThread
  public PickItemTimeDialogFragment_ViewBinding(final PickItemTimeDialogFragment target,
      View source) {
    this.target = target;

    // Required lookups fail at once if the layout lacks a picker, rather than leaving a null
    // field.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", DatePicker.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'timePicker'", TimePicker.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOkClicked'");
    okButtonView = view;
    // A debouncing listener drops a repeated click until it re-enables, so a double tap cannot
    // report the time twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickItemTimeDialogFragment target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePicker = null;
    target.timePicker = null;

    // Detaching the listeners stops later clicks from reaching a fragment whose fields are now
    // null.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
