/*
 * Receives an invoice number task response along with the payment context it belongs to: method,
 * order to pay, two double amounts, invoice and terminal info.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.velterix.galmelor.tasks.GetInvoiceNumberTaskResponse;

public interface OnReceivedInvoiceNumberListener {
    void onReceivedInvoiceNumberListener(PaymentMethod paymentMethod, Order orderToPay, double button, double amount, GetInvoiceNumberTaskResponse response, Invoice invoice, PaymentTerminalInfo paymentTerminalInfo);
}
