package com.galmelor.poslib.interfaces;

/**
 * Interface for close paid orders event callback.
 *
 */
public interface OnClosePaidOrdersListener {
	
	/**
	 * Event for when paid order is closed.
	 * @param orderStateId order state id.
	 */
	void onPaidOrderClosed(int orderStateId);

}
