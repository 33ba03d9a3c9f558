/*
 * Callbacks that track an Inpay transaction: show a dialog, loading or success; created; retry;
 * failure, with or without a message; not supported; canceled; CFD. An unknown state hands back an
 * OnInpayPaymentTask for further requests.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.helpers.external.InpayContainer;

public interface OnInpayPayment {
	void onInpayTransactionShowDialog(InpayContainer inpayContainer);
	void onInpayTransactionShowLoading();
	void onInpayTransactionShowSuccess();
	void onInpayTransactionCreated(double dueAmount);
	void onInpayTransactionRetry();
	void onInpayTransactionFailure();
	void onInpayTransactionFailureMessage(String message);
	void onInpayTransactionNotSupported();
	void onInpayTransactionUnknown(OnInpayPaymentTask task);
	void onInpayTransactionCanceled();
	void onInpayTransactionCFD(double dueAmount);
}
