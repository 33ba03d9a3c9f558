/*
 * Binds the list fragment's order count, price label, bottom bar, driver list and driver spinner
 * to views in the inflated layout. It extends the parent binding, so the parent's views are bound
 * first and released last.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AbstractDeliveryListFragment_ViewBinding extends AbstractDeliveryFragment_ViewBinding {
  public AbstractDeliveryListFragment target;

  @UiThread
  public AbstractDeliveryListFragment_ViewBinding(AbstractDeliveryListFragment target, View source) {
    // The parent binding runs first, so the inherited views are in place before the subclass
    // fields are assigned.
    super(target, source);

    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type, so a layout
    // mismatch fails at bind time rather than on first use.
    target.ordersCountTextView = Utils.findRequiredViewAsType(source, R.id.orders_count, "field 'ordersCountTextView'", TextView.class);
    target.ordersPriceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'ordersPriceTextView'", TextView.class);
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.listDrivers = Utils.findRequiredViewAsType(source, R.id.list_drivers, "field 'listDrivers'", RecyclerView.class);
    target.addDriverSpinner = Utils.findRequiredViewAsType(source, R.id.add_driver_spinner, "field 'addDriverSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    AbstractDeliveryListFragment target = this.target;
    // A second unbind call fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ordersCountTextView = null;
    target.ordersPriceTextView = null;
    target.bottomLayout = null;
    target.listDrivers = null;
    target.addDriverSpinner = null;

    // The subclass fields are cleared before delegating, so the parent releases its own views
    // last.
    super.unbind();
  }
}
