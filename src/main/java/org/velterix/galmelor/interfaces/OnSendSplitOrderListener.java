/*
 * Lets split-order sending either remove or hold an order, each with an end date.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

import java.util.Date;

public interface OnSendSplitOrderListener {
    void removeSplitOrder(Order order, Date endDate);
    void holdSplitOrder(Order order, Date endDate);
}
