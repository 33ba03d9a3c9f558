/*
 * Two follow-ups after sending to the kitchen: pay, or hold the order.
 */
package org.velterix.galmelor.interfaces;

public interface OnKitchenSendListener {
	void onPayButtonPressed();
	void holdOrder();
}
