package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;

/**
 * A bean that belongs to an order.
 */
public interface CheckBeanOrderDependencyInterface {
    Order getOrder();
}
