/*
 * Reports a refund note added to an order along with the cashier.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

public interface OnRefundNoteAdded {
    void refundNoteAdded(Order order, User cashier);
}
