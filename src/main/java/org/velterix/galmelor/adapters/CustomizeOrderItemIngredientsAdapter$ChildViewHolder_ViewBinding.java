/*
 * Binds a ChildViewHolder's fields to the views inside one child row and clears them again on
 * unbind. The constructor fills every field from the given root view and unbind sets them back to
 * null, so the holder keeps view references only between those two calls, and unbind may run once.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemIngredientsAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields get filled; it becomes null once unbind has run, and that is how a
   * second unbind is detected.
   */
  public CustomizeOrderItemIngredientsAdapter.ChildViewHolder target;

  @UiThread
  public CustomizeOrderItemIngredientsAdapter$ChildViewHolder_ViewBinding(
      CustomizeOrderItemIngredientsAdapter.ChildViewHolder target, View source) {
    this.target = target;

    // A required lookup fails here at construction if the row layout lacks the id or the view has
    // another type.
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    target.decreaseButton = Utils.findRequiredViewAsType(source, R.id.decrease_button, "field 'decreaseButton'", ImageButton.class);
    target.increaseButton = Utils.findRequiredViewAsType(source, R.id.increase_button, "field 'increaseButton'", ImageButton.class);
    // An optional lookup leaves the field null when the inflated layout has no view with that id.
    target.plusView = Utils.findOptionalViewAsType(source, R.id.plus_view, "field 'plusView'", ImageView.class);
    target.countLabel = Utils.findOptionalViewAsType(source, R.id.count_label, "field 'countLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemIngredientsAdapter.ChildViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkView = null;
    target.nameLabel = null;
    target.priceLabel = null;
    target.bodyLayout = null;
    target.decreaseButton = null;
    target.increaseButton = null;
    target.plusView = null;
    target.countLabel = null;
  }
}
