package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClosePaidOrdersWarningDialog_ViewBinding implements Unbinder {
  public ClosePaidOrdersWarningDialog target;

  public View okButtonView;
  public View buttonCancelView;

  @UiThread
  public ClosePaidOrdersWarningDialog_ViewBinding(final ClosePaidOrdersWarningDialog target, View source) {
    this.target = target;

    View view;
    target.ordersExceptInQueue = Utils.findRequiredViewAsType(source, R.id.orders_except_queue, "field 'ordersExceptInQueue'", CheckBox.class);
    target.ordersWithDelivery = Utils.findRequiredViewAsType(source, R.id.orders_with_delivery, "field 'ordersWithDelivery'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClosePaidOrdersWarningDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ordersExceptInQueue = null;
    target.ordersWithDelivery = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
  }
}

