/*
 * Wires the nine view fields of a cart row holder to views looked up by id in an inflated cell,
 * and clears them again. The constructor fills every field from the source view, and each lookup
 * passes the field's name for its error message. unbind nulls the same fields and works only once:
 * a second call finds the target gone and throws.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CartItemsAdapter$OrderItemHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, and that is how a repeated unbind is detected.
   */
  public CartItemsAdapter.OrderItemHolder target;

  @UiThread
  public CartItemsAdapter$OrderItemHolder_ViewBinding(CartItemsAdapter.OrderItemHolder target,
      View source) {
    this.target = target;

    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.quantityLabel = Utils.findRequiredViewAsType(source, R.id.quantity_label, "field 'quantityLabel'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.detailsLayout = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'detailsLayout'", LinearLayout.class);
    target.noteLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'noteLayout'", LinearLayout.class);
    target.noteLabel = Utils.findRequiredViewAsType(source, R.id.note_label, "field 'noteLabel'", TextView.class);
    // The row field is bound to the view with id container, not to an id named after the field.
    target.row = Utils.findRequiredViewAsType(source, R.id.container, "field 'row'", TableRow.class);
    target.buttonMinus = Utils.findRequiredViewAsType(source, R.id.button_minus, "field 'buttonMinus'", ImageView.class);
    target.buttonPlus = Utils.findRequiredViewAsType(source, R.id.button_plus, "field 'buttonPlus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the holder's fields can still be cleared after this.target is
    // nulled.
    CartItemsAdapter.OrderItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.quantityLabel = null;
    target.priceLabel = null;
    target.detailsLayout = null;
    target.noteLayout = null;
    target.noteLabel = null;
    target.row = null;
    target.buttonMinus = null;
    target.buttonPlus = null;
  }
}
