/*
 * Connects a deposit-refund screen's payment spinner, sum label, quantity button and optional
 * quantity dialog to fields of a RefundableDepositActivity. It also wires the quantity, refund and
 * close buttons to the activity's handlers. unbind may run once. It clears the four fields and
 * detaches all three listeners.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RefundableDepositActivity_ViewBinding implements Unbinder {
  public RefundableDepositActivity activity;

  public View itemQuantityView;

  public View refundView;

  public View closeView;

  @UiThread
  public RefundableDepositActivity_ViewBinding(RefundableDepositActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public RefundableDepositActivity_ViewBinding(final RefundableDepositActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.spinnerRefundPayment = Utils.findRequiredViewAsType(source, R.id.refund_payment_type, "field 'spinnerRefundPayment'", Spinner.class);
    activity.sumTextView = Utils.findRequiredViewAsType(source, R.id.sum_value, "field 'sumTextView'", TextView.class);
    // The quantity button serves both as the buttonItemQuantity field and as the trigger for
    // itemQuantityClick.
    view = Utils.findRequiredView(source, R.id.item_quantity, "field 'buttonItemQuantity' and method 'itemQuantityClick'");
    activity.buttonItemQuantity = Utils.castView(view, R.id.item_quantity, "field 'buttonItemQuantity'", Button.class);
    itemQuantityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Unlike the other handlers in this binding, itemQuantityClick receives the clicked view.
        activity.itemQuantityClick(clickedView);
      }
    });
    // Plain findViewById with no required check and no explicit cast. The field is null when the
    // layout lacks dialog_quantity, so the activity must allow for that.
    activity.quantityDialog = source.findViewById(R.id.dialog_quantity);
    // The refund and close buttons have no fields. They are found only to attach handlers, and
    // both must exist.
    view = Utils.findRequiredView(source, R.id.button_refund, "method 'refund'");
    refundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.refund();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.close();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    RefundableDepositActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.spinnerRefundPayment = null;
    activity.sumTextView = null;
    activity.buttonItemQuantity = null;
    activity.quantityDialog = null;

    // All three listener views come from required lookups, so they are set whenever construction
    // succeeded.
    itemQuantityView.setOnClickListener(null);
    itemQuantityView = null;
    refundView.setOnClickListener(null);
    refundView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
