/*
 * Attaches a PizzaSummaryIngredientsAdapter.ViewHolder to an ingredient row by looking up four
 * TextViews and two Buttons by id, and unbind nulls all six fields again. The constructor throws
 * if any id is missing or has the wrong view type. Unbind runs only once; a second call throws
 * IllegalStateException.
 */
package org.velterix.galmelor.adapters.pizza;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PizzaSummaryIngredientsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PizzaSummaryIngredientsAdapter.ViewHolder holder;

  @UiThread
  public PizzaSummaryIngredientsAdapter$ViewHolder_ViewBinding(
      PizzaSummaryIngredientsAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.plusLabel = Utils.findRequiredViewAsType(source, R.id.plus_label, "field 'plusLabel'", TextView.class);
    holder.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    holder.pricePlusMinusLabel = Utils.findRequiredViewAsType(source, R.id.price_plus_minus_label, "field 'pricePlusMinusLabel'", TextView.class);
    holder.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    // Both buttons are bound as Button views; getView tags each of them with the row's ingredient
    // and toggles which one is visible.
    holder.removeButton = Utils.findRequiredViewAsType(source, R.id.remove_button, "field 'removeButton'", Button.class);
    holder.restoreButton = Utils.findRequiredViewAsType(source, R.id.restore_button, "field 'restoreButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PizzaSummaryIngredientsAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is cleared before the fields, and that cleared reference is what makes
    // a repeated unbind throw.
    this.holder = null;

    holder.plusLabel = null;
    holder.nameLabel = null;
    holder.pricePlusMinusLabel = null;
    holder.priceLabel = null;
    holder.removeButton = null;
    holder.restoreButton = null;
  }
}
