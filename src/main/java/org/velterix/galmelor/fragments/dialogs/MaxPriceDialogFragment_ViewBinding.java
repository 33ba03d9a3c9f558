/*
 * Wires the remove and save buttons of MaxPriceDialogFragment to onRemoveMaxPriceClicked and
 * onSetMaxPriceClicked, keeping both views so unbind can detach their listeners. The price input
 * is not bound here; the fragment looks it up itself.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class MaxPriceDialogFragment_ViewBinding implements Unbinder {
  public MaxPriceDialogFragment target;

  public View removeMaxPriceButton;

  public View saveMaxPriceButton;

  @UiThread
  public MaxPriceDialogFragment_ViewBinding(final MaxPriceDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws for a missing id, so dialog_max_price must contain both buttons.
    view = Utils.findRequiredView(source, R.id.remove_max_price_button, "method 'onRemoveMaxPriceClicked'");
    removeMaxPriceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveMaxPriceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_max_price_button, "method 'onSetMaxPriceClicked'");
    saveMaxPriceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetMaxPriceClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws. The listeners are then cleared so the buttons no longer reference
    // the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    removeMaxPriceButton.setOnClickListener(null);
    removeMaxPriceButton = null;
    saveMaxPriceButton.setOnClickListener(null);
    saveMaxPriceButton = null;
  }
}
