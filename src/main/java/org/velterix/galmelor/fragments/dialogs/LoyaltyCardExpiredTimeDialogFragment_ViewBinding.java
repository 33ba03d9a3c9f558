/*
 * Connects a LoyaltyCardExpiredTimeDialogFragment to its inflated layout. The constructor finds
 * the date picker and the OK and cancel buttons in the source view, stores the picker on the
 * fragment, and routes button taps to onOkClicked and onCancelClicked. unbind reverses this and
 * may run only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardExpiredTimeDialogFragment_ViewBinding implements Unbinder {
  public LoyaltyCardExpiredTimeDialogFragment target;

  public View okButton;

  public View cancelButton;

  @UiThread
  public LoyaltyCardExpiredTimeDialogFragment_ViewBinding(
      final LoyaltyCardExpiredTimeDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a DatePicker, with
    // 'field datePicker' in the message, so a layout without this picker fails at bind time.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", DatePicker.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOkClicked'");
    okButton = view;
    // The debouncing listener ignores further clicks until its re-enable has been posted to the
    // main thread, so a fast double tap reaches onOkClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardExpiredTimeDialogFragment target = this.target;
    // Copying target into a local first lets this check catch a second unbind, which throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePicker = null;

    // Removing the listeners stops the anonymous classes from keeping the fragment reachable
    // through the view tree.
    okButton.setOnClickListener(null);
    okButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
