/*
 * Two ways to finish: with a chosen guest number, or without one.
 */
package org.velterix.galmelor.interfaces;

public interface OnGuestNumberListener {
	void finishWithSetGuestNumber(int guestNumber);
	void finishWithoutSetGuestNumber();
}
