/*
 * Binds the ten view fields of ClientDisplayOrderDetailsFragment to an inflated layout and
 * releases them again. The constructor stores the target and resolves each field by id. unbind
 * clears the target first, then sets every field back to null, so the fragment drops its view
 * references.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayOrderDetailsFragment_ViewBinding implements Unbinder {
  public ClientDisplayOrderDetailsFragment target;

  @UiThread
  public ClientDisplayOrderDetailsFragment_ViewBinding(ClientDisplayOrderDetailsFragment target,
      View source) {
    this.target = target;

    // All lookups are required and typed: a missing id or a view of another class throws instead
    // of leaving a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'recyclerView'", RecyclerView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
    target.discountTextView = Utils.findRequiredViewAsType(source, R.id.discount, "field 'discountTextView'", TextView.class);
    target.discountLabelTextView = Utils.findRequiredViewAsType(source, R.id.discount_label, "field 'discountLabelTextView'", TextView.class);
    // discountDivider is typed as a plain View, so only its presence is checked, not its class.
    target.discountDivider = Utils.findRequiredView(source, R.id.divider_discount, "field 'discountDivider'");
    target.discountLayout = Utils.findRequiredViewAsType(source, R.id.discount_layout, "field 'discountLayout'", RelativeLayout.class);
    target.loyaltyCardLabelTextView = Utils.findRequiredViewAsType(source, R.id.loyalty_card_label, "field 'loyaltyCardLabelTextView'", TextView.class);
    target.loyaltyCardTextView = Utils.findRequiredViewAsType(source, R.id.loyalty_card, "field 'loyaltyCardTextView'", TextView.class);
    target.pointsLabelTextView = Utils.findRequiredViewAsType(source, R.id.points_label, "field 'pointsLabelTextView'", TextView.class);
    target.pointsTextView = Utils.findRequiredViewAsType(source, R.id.points, "field 'pointsTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDisplayOrderDetailsFragment target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the binding keeps no reference to the fragment after
    // unbind.
    this.target = null;

    target.recyclerView = null;
    target.priceTextView = null;
    target.discountTextView = null;
    target.discountLabelTextView = null;
    target.discountDivider = null;
    target.discountLayout = null;
    target.loyaltyCardLabelTextView = null;
    target.loyaltyCardTextView = null;
    target.pointsLabelTextView = null;
    target.pointsTextView = null;
  }
}
