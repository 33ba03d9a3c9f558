/*
 * Removes an order from deliveries, flagging whether its payment method is empty.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

public interface OnRemoveOrderFromOrderDelivers {
    void removeOrderFromOrderDelivers(Order order, boolean paymentMethodEmpty);
}
