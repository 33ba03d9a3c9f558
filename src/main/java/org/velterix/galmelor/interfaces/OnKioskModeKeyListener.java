/*
 * The outcome of a kiosk mode key: the key string on success, and nothing on failure.
 */
package org.velterix.galmelor.interfaces;

public interface OnKioskModeKeyListener {
	void onKioskModeSuccess(String key);
	void onKioskModeFailure();
}
