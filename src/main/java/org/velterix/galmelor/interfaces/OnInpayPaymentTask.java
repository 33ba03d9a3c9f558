/*
 * A contract for issuing requests from a Base64-encoded string.
 */
package org.velterix.galmelor.interfaces;

public interface OnInpayPaymentTask {
	void doRequests(String base64);
}
