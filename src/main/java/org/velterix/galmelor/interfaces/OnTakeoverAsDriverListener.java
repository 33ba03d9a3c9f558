/*
 * Reports an order being taken over by the given driver user.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

public interface OnTakeoverAsDriverListener {
    void onTakeoverAsDriver(Order order, User driver);
}
