/*
 * Lets an ingredients group fragment report groups expanding or collapsing by tag and ingredients
 * added from a group, and read the pizza order item being built.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItem;

public interface OnPizzaIngredientsGroupFragmentListener {
    void onIngredientsGroupExpanded(String tag);

    void onIngredientsGroupColapsed(String tag);

    void onIngredientAdded(Ingredient ingredient, IngredientGroupsItem ingredientGroupsItem);

    OrderItem getCurrentPizzaOrderItem();
}
