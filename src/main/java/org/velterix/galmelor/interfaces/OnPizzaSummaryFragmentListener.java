/*
 * Callbacks from the pizza summary fragment: it announces itself once loaded, reports ingredients
 * removed or restored and the pizza removed, and asks whether the pizza is mixed.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;

import org.velterix.galmelor.fragments.terminal.pizza.PizzaSummaryFragment;

public interface OnPizzaSummaryFragmentListener {
    /**
     * Passes the loaded fragment instance itself to the listener.
     */
    void onSummaryFragmentLoaded(PizzaSummaryFragment fragment);

    void onIngredientRemovedFromSummary(OrderItemIngredient orderItemIngredient);

    void onIngredientRestoredFromSummary(OrderItemIngredient orderItemIngredient);

    void onPizzaRemovedFromSummary(OrderItem pizzaSummary);

    boolean isMixedPizza();
}
