/*
 * Binds the nine views of an open-order detail row to the fields of an
 * OpenOrderDetailsAdapter.ViewHolder and releases them again, following ButterKnife's Unbinder
 * contract. The constructor looks up each view by id and assigns it to the holder. unbind clears
 * the same fields and may run only once per binding.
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

public class OpenOrderDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled here; unbind sets this to null, which marks the binding as
   * cleared.
   */
  public OpenOrderDetailsAdapter.ViewHolder target;

  @UiThread
  public OpenOrderDetailsAdapter$ViewHolder_ViewBinding(OpenOrderDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: ButterKnife throws when the id is absent from source, and the
    // quoted field name appears in the message.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.quantityLabel = Utils.findRequiredViewAsType(source, R.id.quantity_label, "field 'quantityLabel'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.servingOrderLabel = Utils.findRequiredViewAsType(source, R.id.serving_order_label, "field 'servingOrderLabel'", TextView.class);
    target.detailsLayout = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'detailsLayout'", LinearLayout.class);
    target.noteLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'noteLayout'", LinearLayout.class);
    target.noteLabel = Utils.findRequiredViewAsType(source, R.id.note_label, "field 'noteLabel'", TextView.class);
    target.guestNoLayout = Utils.findRequiredViewAsType(source, R.id.guest_no_layout, "field 'guestNoLayout'", LinearLayout.class);
    // This label is looked up under the id guest_no, not under an id ending in _label.
    target.guestNoLabel = Utils.findRequiredViewAsType(source, R.id.guest_no, "field 'guestNoLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenOrderDetailsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.nameLabel = null;
    target.quantityLabel = null;
    target.priceLabel = null;
    target.servingOrderLabel = null;
    target.detailsLayout = null;
    target.noteLayout = null;
    target.noteLabel = null;
    target.guestNoLayout = null;
    target.guestNoLabel = null;
  }
}
