/*
 * Gives an order details adapter the application, the current order and a served-orders flag.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;

public interface OnOrderDetailsAdapterListener {
    POSlibApp getApp();
    Order getCurrentOrder();
    boolean hasDifferentServedOrders();
}
