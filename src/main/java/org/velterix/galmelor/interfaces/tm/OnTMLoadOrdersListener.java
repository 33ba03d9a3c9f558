/*
 * Callback that delivers the loaded orders together with a flag that marks a network error.
 */
package org.velterix.galmelor.interfaces.tm;

import com.galmelor.poslib.db.beans.Order;

import java.util.List;

public interface OnTMLoadOrdersListener {

    void onOrdersLoaded(List<Order> orderList, boolean networkError);
}
