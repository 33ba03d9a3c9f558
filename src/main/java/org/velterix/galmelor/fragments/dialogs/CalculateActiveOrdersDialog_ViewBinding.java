/*
 * Binds CalculateActiveOrdersDialog's five summary views and its optional close button to the
 * inflated layout. The constructor assigns the fields and attaches a debouncing listener that
 * calls closeButton. unbind clears the fields and the listener exactly once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CalculateActiveOrdersDialog_ViewBinding implements Unbinder {
  public CalculateActiveOrdersDialog target;

  public View closeButtonView;

  @UiThread
  public CalculateActiveOrdersDialog_ViewBinding(final CalculateActiveOrdersDialog target, View source) {
    this.target = target;

    View view;
    target.openOrdersCountTextView = Utils.findRequiredViewAsType(source, R.id.open_orders_count, "field 'openOrdersCountTextView'", TextView.class);
    target.openOrdersSumTextView = Utils.findRequiredViewAsType(source, R.id.open_orders_sum, "field 'openOrdersSumTextView'", TextView.class);
    target.paidOrdersCountTextView = Utils.findRequiredViewAsType(source, R.id.paid_orders_count, "field 'paidOrdersCountTextView'", TextView.class);
    target.paidOrdersSumTextView = Utils.findRequiredViewAsType(source, R.id.paid_orders_sum, "field 'paidOrdersSumTextView'", TextView.class);
    target.paymentMethodTableLayout = Utils.findRequiredViewAsType(source, R.id.payment_method_table_layout, "field 'paymentMethodTableLayout'", TableLayout.class);
    view = source.findViewById(R.id.close_button);
    // A layout without a close button is allowed; then no listener is set and closeButtonView
    // stays null.
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    CalculateActiveOrdersDialog target = this.target;
    // target is cleared before the fields, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openOrdersCountTextView = null;
    target.openOrdersSumTextView = null;
    target.paidOrdersCountTextView = null;
    target.paidOrdersSumTextView = null;
    target.paymentMethodTableLayout = null;

    // This null check matches the optional binding, for layouts that have no close button.
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}
