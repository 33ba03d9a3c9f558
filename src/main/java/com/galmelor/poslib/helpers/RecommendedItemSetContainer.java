package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.OrderItem;

/**
 * One line of an order that can fill a group of a recommended item set, with the group entry it
 * fills.
 */
public class RecommendedItemSetContainer {

    public final OrderItem orderItem;

    public final ItemSetGroupItem itemSetGroupItem;

    public RecommendedItemSetContainer(OrderItem orderItem, ItemSetGroupItem itemSetGroupItem) {
        this.orderItem = orderItem;
        this.itemSetGroupItem = itemSetGroupItem;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public ItemSetGroupItem getItemSetGroupItem() {
        return itemSetGroupItem;
    }
}
