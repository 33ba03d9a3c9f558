/*
 * Holds one entry of the customer's most frequently ordered items, with its order count, meal size
 * id and sku, all fixed once constructed.
 */
package org.velterix.galmelor.utils.helpers.loyalty.card;

public class LoyaltyCardMostOrderedItem {

    public final String itemName;
    public final Integer count;
    public final String mealSizeId;
    /**
     * The sku is -1 when the response entry has no "sku" key, because the parser reads it with
     * optInt and that default.
     */
    public final int sku;

    public LoyaltyCardMostOrderedItem(String itemName, Integer count, String mealSizeId, int sku) {
        this.itemName = itemName;
        this.count = count;
        this.mealSizeId = mealSizeId;
        this.sku = sku;
    }

    public Integer getCount() {
        return count;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMealSizeId() {
        return mealSizeId;
    }

    public int getSku() {
        return sku;
    }
}
