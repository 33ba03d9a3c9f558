/*
 * Holds one line of the customer's last order as the loyalty history parser reads it: the item
 * name, the quantity and the meal size id, all fixed once constructed.
 */
package org.velterix.galmelor.utils.helpers.loyalty.card;

public class LoyaltyCardLastOrderItem {

    public final String itemName;
    public final String mealSizeId;
    public final double quantity;

    /**
     * The argument order is name, quantity, size id, which differs from the field order; the
     * parser passes its values in this order.
     */
    public LoyaltyCardLastOrderItem(String itemName, double quantity, String mealSizeId) {
        this.itemName = itemName;
        this.quantity = quantity;
        this.mealSizeId = mealSizeId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMealSizeId() {
        return mealSizeId;
    }

    public double getQuantity() {
        return quantity;
    }
}
