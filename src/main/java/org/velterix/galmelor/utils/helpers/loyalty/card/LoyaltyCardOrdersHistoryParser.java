/*
 * Turns the loyalty order history JSON response into a container. When "status" is false the
 * container stays null. Otherwise the last order total and its lines are read, together with the
 * most frequent items, but only when "last_order" is present. After that the order count and total
 * purchase value are set when their keys are present. A missing required key or an index past the
 * end of an array throws JSONException out of the constructor.
 */
package org.velterix.galmelor.utils.helpers.loyalty.card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardOrdersHistoryParser {

    public LoyaltyCardOrdersHistoryContainer container;

    public LoyaltyCardOrdersHistoryParser(JSONObject response) throws JSONException {
        boolean status = response.getBoolean("status");
        // getBoolean throws JSONException when "status" is missing or is not a boolean.
        if (status) {
            JSONObject data = response.getJSONObject("data");
            double value = 0;
            List<LoyaltyCardLastOrderItem> lastOrderItems = new ArrayList<>();
            List<LoyaltyCardMostOrderedItem> mostOrderedItemList = new ArrayList<>();
            // isNull is true both for a missing key and for a JSON null. In either case the lists
            // stay empty, the value stays 0, and "most_frequent_item" is never read, even if it is
            // present.
            if (!data.isNull("last_order")) {
                JSONObject lastOrder = data.getJSONObject("last_order");
                value = lastOrder.getDouble("total_price");
                JSONArray frequentItem = data.getJSONArray("most_frequent_item");
                for (int i = 0; i < frequentItem.length(); ++i) {
                    JSONObject item = frequentItem.getJSONObject(i);
                    // The sku falls back to -1 when absent. item_name, count and meal_size_id are
                    // required, and a missing one aborts parsing.
                    mostOrderedItemList.add(new LoyaltyCardMostOrderedItem(
                            item.getString("item_name"),
                            item.getInt("count"),
                            item.getString("meal_size_id"),
                            item.optInt("sku", -1)
                    ));
                }
                // The three arrays are parallel. Index i of each one describes the same order
                // line, and item_names sets the count; for example, two names need at least two
                // quantities and two size ids.
                JSONArray itemNames = lastOrder.getJSONArray("item_names");
                JSONArray itemQuantities = lastOrder.getJSONArray("item_quantities");
                JSONArray itemMealSizeIds = lastOrder.getJSONArray("item_meal_size_ids");
                for (int i = 0; i < itemNames.length(); i++) {
                    lastOrderItems.add(new LoyaltyCardLastOrderItem(
                            itemNames.getString(i),
                            itemQuantities.getDouble(i),
                            itemMealSizeIds.getString(i)
                    ));
                }
            }
            container = new LoyaltyCardOrdersHistoryContainer(
                    lastOrderItems,
                    value,
                    mostOrderedItemList
            );

            // A missing or null "orders_count" leaves the count at the container default of 0.
            if (!data.isNull("orders_count")) {
                container.setOrderCount(
                    data.getInt("orders_count")
                );
            }

            // Same rule as the count: a missing or null "purchase_value_total" leaves 0.
            if (!data.isNull("purchase_value_total")) {
                container.setPurchaseValueTotal(
                        data.getDouble("purchase_value_total")
                );
            }
        } else {
            // Callers must check getContainer for null; a false status yields no container at all.
            container = null;
        }
    }

    public LoyaltyCardOrdersHistoryContainer getContainer() {
        return container;
    }
}
