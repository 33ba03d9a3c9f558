package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;
import java.util.UUID;

/**
 * A bean that belongs to an order and is pushed with it.
 */
public interface OnSendingOrderListener {
    Order getOrder();

    UUID getOrderId();
}
