/*
 * A result callback with two outcomes from the table reminder dialog: hold the order or pay it.
 */
package org.velterix.galmelor.interfaces;

public interface OnBackFromTableRemindDialogFragment {
	void onHoldOrder();
	void onPayOrder();
}
