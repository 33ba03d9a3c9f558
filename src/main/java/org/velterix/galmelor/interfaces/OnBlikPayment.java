/*
 * Extends the library's BLIK payment listener with CFD, cancellation and T6 code callbacks; the
 * CFD and T6 code callbacks carry the due amount.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.interfaces.OnBlikPaymentListener;

public interface OnBlikPayment extends OnBlikPaymentListener {
	void onBlikTransactionCFD(double dueAmount);
	void onBlikTransactionCanceled();
	void onBlikT6Code(String blikT6Code, double dueAmount);
}
