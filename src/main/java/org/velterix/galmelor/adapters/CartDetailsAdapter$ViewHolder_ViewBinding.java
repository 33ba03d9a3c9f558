/*
 * Binds the seven views of a cart item cell, the labels, the details container and the note block,
 * into a CartDetailsAdapter.ViewHolder, and nulls them on unbind so the holder stops referencing
 * the views.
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

public class CartDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CartDetailsAdapter.ViewHolder target;

  @UiThread
  public CartDetailsAdapter$ViewHolder_ViewBinding(CartDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Lookups run in the holder's constructor through ButterKnife.bind, so the cell layout must
    // contain every id listed here with the matching view type, or binding fails.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.quantityLabel = Utils.findRequiredViewAsType(source, R.id.quantity_label, "field 'quantityLabel'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.servingOrderLabel = Utils.findRequiredViewAsType(source, R.id.serving_order_label, "field 'servingOrderLabel'", TextView.class);
    // The details container is the LinearLayout that the adapter clears and refills with size,
    // ingredient, set member and discount rows.
    target.detailsLayout = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'detailsLayout'", LinearLayout.class);
    target.noteLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'noteLayout'", LinearLayout.class);
    target.noteLabel = Utils.findRequiredViewAsType(source, R.id.note_label, "field 'noteLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartDetailsAdapter.ViewHolder target = this.target;
    // A second unbind throws because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.quantityLabel = null;
    target.priceLabel = null;
    target.servingOrderLabel = null;
    target.detailsLayout = null;
    target.noteLayout = null;
    target.noteLabel = null;
  }
}
