/*
 * Looks up each child view of a summary row by resource id and stores it in the matching field of
 * a SummaryAdapter.ViewHolder, and unbind clears those fields again. The constructor fills every
 * field at once. unbind may run only once, because it sets target to null and a second call
 * throws.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class SummaryAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SummaryAdapter.ViewHolder target;

  @UiThread
  public SummaryAdapter$ViewHolder_ViewBinding(SummaryAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field in the quoted text if the id
    // is missing from the row or the view has another type.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemIngredients = Utils.findRequiredViewAsType(source, R.id.item_ingredients, "field 'itemIngredients'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.buttonMinus = Utils.findRequiredViewAsType(source, R.id.button_minus, "field 'buttonMinus'", ImageView.class);
    target.buttonPlus = Utils.findRequiredViewAsType(source, R.id.button_plus, "field 'buttonPlus'", ImageView.class);
    target.quantityLabel = Utils.findRequiredViewAsType(source, R.id.quantity_label, "field 'quantityLabel'", TextView.class);
    target.discountSign = Utils.findRequiredViewAsType(source, R.id.discount_sign, "field 'discountSign'", TextView.class);
    target.discountName = Utils.findRequiredViewAsType(source, R.id.discount_name, "field 'discountName'", TextView.class);
    target.discountValue = Utils.findRequiredViewAsType(source, R.id.discount_value, "field 'discountValue'", TextView.class);
    // The discount layout is kept as a plain View with no cast, since only its visibility is
    // changed.
    target.discountLayout = Utils.findRequiredView(source, R.id.discount_layout, "field 'discountLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is kept in a local before this.target is nulled, so its fields can still be
    // cleared after the guard.
    SummaryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.itemIngredients = null;
    target.itemPrice = null;
    target.imageView = null;
    target.buttonMinus = null;
    target.buttonPlus = null;
    target.quantityLabel = null;
    target.discountSign = null;
    target.discountName = null;
    target.discountValue = null;
    target.discountLayout = null;
  }
}
