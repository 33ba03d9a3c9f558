/*
 * Maps each order item to its list of ingredient groups in a HashMap, so lookups use OrderItem's
 * equals and hashCode. Adding for an item already present replaces its list. Lookups for an item
 * never added, or removed, return null.
 */
package org.velterix.galmelor.activities.viewmodels;

import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.HashMap;
import java.util.List;

public class PizzaViewModel extends BaseOrderViewModel {
    public final HashMap<OrderItem, List<IngredientGroupsItem>> ingredientsByItem = new HashMap<>();

    public void addIngredients(OrderItem orderItem, List<IngredientGroupsItem> ingredients) {
        ingredientsByItem.put(orderItem, ingredients);
    }

    public void removeIngredients(OrderItem orderItem) {
        ingredientsByItem.remove(orderItem);
    }

    public List<IngredientGroupsItem> getIngredientsToMap(OrderItem orderItem) {
        return ingredientsByItem.get(orderItem);
    }
}
