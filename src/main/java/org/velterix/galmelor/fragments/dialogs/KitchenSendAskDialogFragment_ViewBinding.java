/*
 * Wires the kitchen-send dialog's yes and no buttons to clickYes and clickNo through debouncing
 * click listeners. Both buttons must exist in either layout, or construction throws. unbind
 * removes both listeners and may run only once, because a second call throws
 * IllegalStateException.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class KitchenSendAskDialogFragment_ViewBinding implements Unbinder {
  public KitchenSendAskDialogFragment target;

  public View viewButtonYes;

  public View viewButtonNo;

  @UiThread
  public KitchenSendAskDialogFragment_ViewBinding(final KitchenSendAskDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the inflated layout lacks the id. The string names the method
    // that needed the view.
    view = Utils.findRequiredView(source, R.id.button_yes, "method 'clickYes'");
    viewButtonYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_no, "method 'clickNo'");
    // Kept so unbind can detach the listener; the fragment has no field for this view.
    viewButtonNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind call fail instead of touching views that are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Without this, a click after unbind would still call clickYes or clickNo on the fragment.
    viewButtonYes.setOnClickListener(null);
    viewButtonYes = null;
    viewButtonNo.setOnClickListener(null);
    viewButtonNo = null;
  }
}
