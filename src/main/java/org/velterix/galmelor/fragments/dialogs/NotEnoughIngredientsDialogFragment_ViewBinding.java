/*
 * Routes ok_button and cancel_button taps in NotEnoughIngredientsDialogFragment to
 * onConfirmClicked and onCancelClicked. Both views are kept so unbind can remove the listeners,
 * and a second unbind throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class NotEnoughIngredientsDialogFragment_ViewBinding implements Unbinder {
  public NotEnoughIngredientsDialogFragment target;

  public View okButton;

  public View cancelButton;

  @UiThread
  public NotEnoughIngredientsDialogFragment_ViewBinding(final NotEnoughIngredientsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The TM and the regular layout chosen by the fragment must both contain these two ids,
    // because findRequiredView throws for a missing view when binding.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners stops the buttons from keeping the fragment reachable after unbind.
    okButton.setOnClickListener(null);
    okButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
