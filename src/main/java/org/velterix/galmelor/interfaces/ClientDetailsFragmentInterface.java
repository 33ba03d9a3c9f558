/*
 * A contract for building views from a list of a client's open orders.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

import java.util.List;

public interface ClientDetailsFragmentInterface {
	void createViewsForOpenOrders(List<Order> orders);
}
