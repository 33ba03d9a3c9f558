/*
 * Collects a customer's order history for the loyalty card: the lines and total price of the last
 * order, the most ordered items, the order count and the total purchase value. The constructor
 * fills the two lists and the last order value, and the count and total are set afterwards through
 * setters. A newly built container holds 0 for both until those setters run.
 */
package org.velterix.galmelor.utils.helpers.loyalty.card;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardOrdersHistoryContainer {

    public List<LoyaltyCardLastOrderItem> lastOrderItems;
    public double lastOrderValue;
    public List<LoyaltyCardMostOrderedItem> mostOrderedItemsList;
    /**
     * Left at 0 unless setOrderCount runs; the parser calls it only when "orders_count" is present
     * and not null.
     */
    public int orderCount;
    public double purchaseValueTotal;

    public LoyaltyCardOrdersHistoryContainer(List<LoyaltyCardLastOrderItem> lastOrderItems, double lastOrderValue, List<LoyaltyCardMostOrderedItem> mostOrderedItemsList) {
        this.lastOrderItems = lastOrderItems;
        this.lastOrderValue = lastOrderValue;
        this.mostOrderedItemsList = mostOrderedItemsList;
    }

    public List<LoyaltyCardLastOrderItem> getLastOrderItems() {
        return lastOrderItems;
    }

    /**
     * Builds a new list of the names only, in the same order as lastOrderItems, so the caller may
     * change it without touching the container. lastOrderItems must be non-null here.
     */
    public List<String> getLastOrderItemsString() {
        List<String> itemList = new ArrayList<>();
        for (LoyaltyCardLastOrderItem item : lastOrderItems) {
            itemList.add(item.getItemName());
        }
        return itemList;
    }


    public double getLastOrderValue() {
        return lastOrderValue;
    }

    /**
     * A null list is replaced once by an empty one that is kept in the field, so later calls
     * return that same list and callers can iterate it without a null check.
     */
    public List<LoyaltyCardMostOrderedItem> getMostOrderedItemsList() {
        if (mostOrderedItemsList == null)
            mostOrderedItemsList = new ArrayList<>();
        return mostOrderedItemsList;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public double getPurchaseValueTotal() {
        return purchaseValueTotal;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setPurchaseValueTotal(double purchaseValueTotal) {
        this.purchaseValueTotal = purchaseValueTotal;
    }
}
