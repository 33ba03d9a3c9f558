/*
 * Builds the checksummed closing command for an invoice. The paid amount is the order's gross
 * total minus its non-fiscal payments, and a bank-account line is added when the order has a
 * transfer payment. Replies go to PBLPrinterUtils.updateFiscalInfoForInvoice. An unreadable reply
 * shows the fiscalization alert. setInvoice lets the invoice be replaced after construction, but
 * message is built only once, in the constructor.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusInvoiceEndCommand extends NovitusAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener, OnUnableToReadResponse {
	
	public Invoice invoice;
	public Context appContext;
	
	public NovitusInvoiceEndCommand() {
	}

	public NovitusInvoiceEndCommand(Printer printer, Invoice invoice, Order order, Context appContext) {
		super(printer, OrderPrintType.invoice); 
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
	public boolean hasEnqStatus() { return true; }
	
	@Override
	public long getResponseTimeout() {
		return 800;
	}

	@Override
	public Order getOrder() { return order; }
	
	@Override
	public Invoice getInvoice() { return invoice; }

	/**
	 * A null text is returned as null. A 45-character text comes back as its first 40 characters,
	 * and shorter text comes back unchanged.
	 */
	private static String truncate(String _text, int _length) {
		return (_text != null && _text.length() > _length) 
				? _text.substring(0, _length) : _text; 
	}
	
	@Override
	public String initMessage() {
		// A gross total of 100.00 with 20.00 paid non-fiscally gives a payment of 80, which is
		// sent as "0.00/80.00/0.00/".
		double payment = PBLUtils.round(order.getGrossPriceTotal() - order.getNonFiscalPaymentValue());		
		String accountPrintInfo = null;
		// Only the first active payment whose receipt type is transfer is used, and the loop stops
		// there. Without one, accountPrintInfo stays null.
		for (Payment activePayment : order.getActivePayments()) {
			if (activePayment.getReceiptType() != PaymentType.transfer)
				continue;
			accountPrintInfo = truncate(
				String.format("%s: %s", 
					appContext.getString(R.string.printing_print_epos_account_number_client), 
					invoice.getAccountNumber()), 40); 
			break;
		}
		// The ninth numeric field is 1 only when an account line exists. That line then replaces
		// the seller label as the third text line.
		String msg = String.format(Locale.ENGLISH, 
				"1;0;0;0;0;1;0;0;%d;$e\r0\r%s\r%s\r0.00/%.2f/0.00/",
				(accountPrintInfo != null) ? 1 : 0,
				appContext.getString(R.string.buyer), 
				(accountPrintInfo != null) ? accountPrintInfo : appContext.getString(R.string.seller),
				payment);
		return msg;
	}	
	
	@Override
	public void onPostExecute(ResponseStatus status, String response,
			POSlibApp mPosApp, Transaction transaction) {
		// The superclass handles the reply before the fiscal info for the invoice is updated.
		super.onPostExecute(status, response, mPosApp, transaction);
		PBLPrinterUtils.updateFiscalInfoForInvoice(
				response, status, mPosApp, printer, transaction, order);
		
		// Blocks the thread running this callback for five seconds after the update.
		PBLUtils.sleep(5000);
	}
	
	@Override
	public void onUnableToReadResponse(POSlibApp mPosApp, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(mPosApp, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, mPosApp, AlertType.fiscalizationAlert);
	}
	
	@Override
	public void setInvoice(Invoice invoice) { this.invoice = invoice; }	
	
}
