package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

/**
 * A bean that belongs to an order item.
 */
public interface CheckBeanOrderItemDependencyInterface {
    Order getOrder();

    OrderItem getOrderItem();
}
