/*
 * Fills the ChildViewHolder's view fields from a row's view tree by resource id, and clears them
 * again on unbind. Every view is required except details_label, which may be absent and then
 * leaves detailsLabel null; the adapter checks that field before using it.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrderHistoryAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  public OrderHistoryAdapter.ChildViewHolder target;

  @UiThread
  public OrderHistoryAdapter$ChildViewHolder_ViewBinding(OrderHistoryAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    // If a required view is missing from source, the lookup fails here, and the description string
    // names the field.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status_image_view, "field 'statusView'", ImageView.class);
    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.date_label, "field 'dateLabel'", TextView.class);
    target.orderNumberLabel = Utils.findRequiredViewAsType(source, R.id.order_number_label, "field 'orderNumberLabel'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.detailsLabel = Utils.findOptionalViewAsType(source, R.id.details_label, "field 'detailsLabel'", TextView.class);
    target.statusFiscal = Utils.findRequiredViewAsType(source, R.id.status_image_fiscal, "field 'statusFiscal'", ImageView.class);
    target.clientLabelLayout = Utils.findRequiredView(source, R.id.client_details_layout, "field 'clientLabelLayout'");
    target.clientLabel = Utils.findRequiredViewAsType(source, R.id.client_label, "field 'clientLabel'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderHistoryAdapter.ChildViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are nulled, so the binding keeps no reference to
    // the holder.
    this.target = null;

    target.statusView = null;
    target.dateLabel = null;
    target.orderNumberLabel = null;
    target.priceLabel = null;
    target.detailsLabel = null;
    target.statusFiscal = null;
    target.clientLabelLayout = null;
    target.clientLabel = null;
    target.line = null;
  }
}
