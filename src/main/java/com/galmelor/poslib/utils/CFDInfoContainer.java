package com.galmelor.poslib.utils;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.helpers.CFDEvent;

/**
 * What the customer display is to show: the event and the order, item, tip or BLIK state it
 * concerns; posted on the event bus.
 */
public class CFDInfoContainer {

    public final CFDEvent event;

    public final Order order;

    public final Item item;

    public final ItemSet itemSet;

    public final double tip;

    public final String blik;

    public final double amount;

    public final OrderItem orderItem;

    public final int position;

    public final int ingredientPosition;

    public CFDInfoContainer(CFDEvent event, Order order, Item item, ItemSet itemSet, double tip, String blik, double amount,
                            OrderItem orderItem, int position, int ingredientPosition) {
        this.event = event;
        this.order = order;
        this.item = item;
        this.itemSet = itemSet;
        this.tip = tip;
        this.blik = blik;
        this.amount = amount;
        this.orderItem = orderItem;
        this.position = position;
        this.ingredientPosition = ingredientPosition;
    }

    public CFDEvent getEvent() {
        return event;
    }

    public Order getOrder() {
        return order;
    }

    public Item getItem() {
        return item;
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    public double getTip() {
        return tip;
    }

    public String getBlik() {
        return blik;
    }

    public double getAmount() {
        return amount;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public int getPosition() {
        return position;
    }

    public int getIngredientPosition() {
        return ingredientPosition;
    }
}
