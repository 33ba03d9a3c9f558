/*
 * Builds the checksummed invoice header command, which carries the invoice number, client address,
 * tax id, paid-to date, payment method and client name. Its layout depends on
 * PBLUtils.isNovitusNext(). In one layout the client name is a single field of up to 256
 * characters. In the other, a transaction-id line is followed by the name wrapped to 40-character
 * lines. The order and invoice must be set before initMessage runs in the constructor. Only a
 * failed reply updates fiscal info.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusInvoiceOnlineStartCommand extends NovitusAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {
	
	public Invoice invoice;
	public int invoiceCode = 0;
	public Context appContext;

	public NovitusInvoiceOnlineStartCommand() {}
	
	public NovitusInvoiceOnlineStartCommand(Printer printer, int invoiceCode, Invoice invoice, Order order, Context appContext) {
		super(printer, OrderPrintType.invoice); 
		this.invoiceCode = invoiceCode;
		this.invoice = invoice;
		this.order = order;
		this.appContext = appContext;
		message = initMessage();
	}
	
	@Override
	public boolean hasChecksum() {
		return true;
	}
	
	@Override
	public Order getOrder() { return order; }
	
	@Override
	public Invoice getInvoice() { return invoice; }

	/**
	 * Wraps the sanitized client name into lines of at most 40 characters joined by newlines, and
	 * adds a trailing newline. A null or empty name yields an empty string.
	 */
	public final String buildClientNameLines() {
		StringBuilder buff = new StringBuilder();
		if (!TextUtils.isEmpty(invoice.getClientName())) {
			buff.append(PBLStringUtils.fitInLines(
					PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName())
					, 40, '\n'));
			buff.append('\n');
		}
		return buff.toString();
	}

	@Override
	public String initMessage() {
		// In this layout the second numeric field is 3, and the client name is sent as one field
		// of up to 256 characters at the end.
		if (PBLUtils.isNovitusNext()) {
			String clientNameCyr = 
					PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName()), 256);
			String clientStreetCyr = 
					PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), 44);
			String clientCityPostCodeCyr = 
					PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientCity() + " " + invoice.getClientPostCode()), 44);
			String paidDate = PBLUtils.formatDate(invoice.getPaidToAt());
			String paymentMethod = "";
			// Exactly one active payment gives that payment type's localized name. Zero or several
			// payments both give the multi-payment label.
			if (order.getActivePayments().size() == 1)
				paymentMethod = order.getActivePayments().get(0).getReceiptType().getLocalizedString(appContext);
			else
				paymentMethod = appContext.getString(R.string.payment_type_multi);
			String invoiceNumber = PBLStringUtils.shorten(invoice.getNumber(), 15); // max_length = 15
			// An empty field follows the city line, and three empty lines come before the final
			// client-name field.
			String invoiceMsg = 
					String.format(Locale.ENGLISH, "%d;%d;1;1;%d;0;0;0;0;1;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r\r\r\r%s\r",
							invoiceCode, 3, 1, invoiceNumber, clientStreetCyr, clientCityPostCodeCyr, "", 
								PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()), paidDate, paymentMethod, clientNameCyr);
			return PBLStringUtils.sanitize(invoiceMsg);
		} else { 
			String clientStreet = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), 44);
			String clientCityPostCodeCyr = 
					PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientCity() + " " + invoice.getClientPostCode()), 44);
			String paidDate = PBLUtils.formatDate(invoice.getPaidToAt());
			String paymentMethod = "";
			if (order.getActivePayments().size() == 1)
				paymentMethod = order.getActivePayments().get(0).getReceiptType().getLocalizedString(appContext);
			else
				paymentMethod = appContext.getString(R.string.payment_type_multi);
			String invoiceNumber = PBLStringUtils.shorten(invoice.getNumber(), 15); // max_length = 15
			// In this layout the name field starts with "#" and the order's transaction id. The
			// wrapped client-name lines follow as the last argument.
			String clientNameLinesFiscalWithCyrillic = "#" + order.getTransactionId();
			// The second numeric field is 2 here. Street and city with postcode are each cut to 44
			// characters before formatting.
			String invoiceMsg = 
					String.format(Locale.ENGLISH, "%d;%d;1;1;%d;0;0;0;0;1;$h%s\r%s\r%s\r%s\r%s\r%s\r\r\r%s\r%s\r",
							invoiceCode, 2, 
							1, invoiceNumber, clientStreet, clientCityPostCodeCyr, 
								PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()), paidDate, paymentMethod, clientNameLinesFiscalWithCyrillic,
								buildClientNameLines());
			return PBLStringUtils.sanitize(invoiceMsg);
		}
	}
	
	@Override
	public void onPostExecute(ResponseStatus status, String response,
			POSlibApp mPosApp, Transaction transaction) {
		super.onPostExecute(status, response, mPosApp, transaction);
		// Only a FAILED status updates fiscal info, with the final flag always false. A successful
		// reply is left to the superclass.
		if (status == ResponseStatus.FAILED)
			PBLPrinterUtils.updateFiscalInfo(response, order, status, mPosApp, printer, type, transaction, false);
	}
	
	@Override
	public void setInvoice(Invoice invoice) { this.invoice = invoice; }
	
}
