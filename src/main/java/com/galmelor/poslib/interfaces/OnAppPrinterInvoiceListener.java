package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Invoice;

/**
 * A printer command that prints an invoice; the invoice travels with an app transaction
 * (AppPrinterConnection) and is set again on the receiving device (AppConnectionUtils).
 */
public interface OnAppPrinterInvoiceListener {

	Invoice getInvoice();

	void setInvoice(Invoice invoice);
}
