/*
 * Links the nine view fields of the order-details row holder to child views of an inflated row by
 * id, and clears them again. The constructor looks up each view and fails if one is missing or has
 * the wrong type. unbind nulls every field and works once per binding: a second call finds the
 * holder reference already null and throws.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrderDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private OrderDetailsAdapter.ViewHolder holder;

  @UiThread
  public OrderDetailsAdapter$ViewHolder_ViewBinding(OrderDetailsAdapter.ViewHolder holder,
      View view) {
    this.holder = holder;

    // findRequiredViewAsType throws if the id is not found under view or the view is not of the
    // given class. The quoted text names the field in that error.
    holder.nameLabel = Utils.findRequiredViewAsType(view, R.id.name_label, "field 'nameLabel'", TextView.class);
    holder.quantityLabel = Utils.findRequiredViewAsType(view, R.id.quantity_label, "field 'quantityLabel'", TextView.class);
    holder.priceLabel = Utils.findRequiredViewAsType(view, R.id.price_label, "field 'priceLabel'", TextView.class);
    holder.servingOrderLabel = Utils.findRequiredViewAsType(view, R.id.serving_order_label, "field 'servingOrderLabel'", TextView.class);
    holder.detailsLayout = Utils.findRequiredViewAsType(view, R.id.details_layout, "field 'detailsLayout'", LinearLayout.class);
    holder.noteLayout = Utils.findRequiredViewAsType(view, R.id.note_layout, "field 'noteLayout'", LinearLayout.class);
    holder.noteLabel = Utils.findRequiredViewAsType(view, R.id.note_label, "field 'noteLabel'", TextView.class);
    holder.guestNoLayout = Utils.findRequiredViewAsType(view, R.id.guest_no_layout, "field 'guestNoLayout'", LinearLayout.class);
    holder.guestNoLabel = Utils.findRequiredViewAsType(view, R.id.guest_no, "field 'guestNoLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailsAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is dropped before the fields, so this binding counts as spent. The
    // holder then no longer refers to any of the row's views.
    this.holder = null;

    holder.nameLabel = null;
    holder.quantityLabel = null;
    holder.priceLabel = null;
    holder.servingOrderLabel = null;
    holder.detailsLayout = null;
    holder.noteLayout = null;
    holder.noteLabel = null;
    holder.guestNoLayout = null;
    holder.guestNoLabel = null;
  }
}
