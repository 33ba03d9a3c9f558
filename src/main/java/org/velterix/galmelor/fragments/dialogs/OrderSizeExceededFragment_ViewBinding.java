/*
 * Ties the compensation, no and split-order buttons of OrderSizeExceededFragment to onYesClicked,
 * onNoClicked and onSplitOrderClicked. unbind removes those listeners and may run only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrderSizeExceededFragment_ViewBinding implements Unbinder {
  public OrderSizeExceededFragment target;

  public View compensationButton;

  public View noButton;

  public View splitOrderButton;

  @UiThread
  public OrderSizeExceededFragment_ViewBinding(final OrderSizeExceededFragment target,
      View source) {
    this.target = target;

    View view;
    // The fragment hides btn_compensation when nothing needs compensating, but the id must still
    // exist in both the TM and the regular layouts, because findRequiredView throws for a missing
    // view.
    view = Utils.findRequiredView(source, R.id.btn_compensation, "method 'onYesClicked'");
    compensationButton = view;
    // The debouncing listener ignores further clicks until its re-enable is posted, so a double
    // tap does not compensate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onYesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'onNoClicked'");
    noButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_split_order, "method 'onSplitOrderClicked'");
    splitOrderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSplitOrderClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a second call. The listeners are then cleared so the three buttons stop
    // referencing the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    compensationButton.setOnClickListener(null);
    compensationButton = null;
    noButton.setOnClickListener(null);
    noButton = null;
    splitOrderButton.setOnClickListener(null);
    splitOrderButton = null;
  }
}
