/*
 * Payment confirmation callbacks: confirm a given order without an invoice, retry the invoice
 * number with the payment terminal info, or confirm a multiple payment. Due and paid amounts are
 * passed as doubles.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

public interface OnConfirmPaymentListener {
	void onConfirmPaymentWithoutInvoice(PaymentMethod paymentMethod, Order order,
			double dueAmount, double payAmount);
	void onRetryInvoiceNumber(PaymentMethod paymentMethod, PaymentTerminalInfo terminalInfo,
			double dueAmount, double payAmount);
	void onMultiplePaymentConfirmed(double dueAmount);
}
