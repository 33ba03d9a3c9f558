/*
 * Looks up the five views of an ingredient row by id in the row view and stores them in a
 * ChildViewHolder's fields, then nulls those fields on unbind. The constructor must run first.
 * Unbind works only once, because a second call finds the target already cleared and throws.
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

public class AddIngredientsAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  public AddIngredientsAdapter.ChildViewHolder target;

  @UiThread
  public AddIngredientsAdapter$ChildViewHolder_ViewBinding(AddIngredientsAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is passed to ButterKnife so that an error about a missing or wrongly
    // typed view can name the field.
    target.ingredientQuantity = Utils.findRequiredViewAsType(source, R.id.ingredient_quantity, "field 'ingredientQuantity'", TextView.class);
    target.ingredientName = Utils.findRequiredViewAsType(source, R.id.ingredient_name, "field 'ingredientName'", TextView.class);
    target.ingredientPrice = Utils.findRequiredViewAsType(source, R.id.ingredient_price, "field 'ingredientPrice'", TextView.class);
    target.increaseButton = Utils.findRequiredViewAsType(source, R.id.increase, "field 'increaseButton'", ImageView.class);
    target.decreaseButton = Utils.findRequiredViewAsType(source, R.id.decrease, "field 'decreaseButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddIngredientsAdapter.ChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields marks this binding as spent, so a repeated unbind
    // hits the check above.
    this.target = null;

    target.ingredientQuantity = null;
    target.ingredientName = null;
    target.ingredientPrice = null;
    target.increaseButton = null;
    target.decreaseButton = null;
  }
}
