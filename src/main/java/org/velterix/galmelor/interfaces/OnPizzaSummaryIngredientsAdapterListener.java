/*
 * Gives the summary ingredients adapter the application and lets it report an order item
 * ingredient as removed or restored.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.OrderItemIngredient;

import org.velterix.galmelor.GalmelorApplication;

public interface OnPizzaSummaryIngredientsAdapterListener {
    GalmelorApplication getApp();

    void onIngredientRemoved(OrderItemIngredient ingredient);

    void onIngredientRestored(OrderItemIngredient ingredient);
}
