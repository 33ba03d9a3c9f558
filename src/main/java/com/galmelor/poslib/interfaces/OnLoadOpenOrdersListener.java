package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;

import java.util.List;

/**
 * Interface for load all open orders event callback.
 *
 */
public interface OnLoadOpenOrdersListener {
	
	/**
	 * Check if the listener is still added.
	 * @return boolean.
	 */
	boolean isAdded();

	/**
	 * Load all open orders event.
	 * @param orders list of open orders.
	 */
	void onOrdersLoaded(List<Order> orders);

}
