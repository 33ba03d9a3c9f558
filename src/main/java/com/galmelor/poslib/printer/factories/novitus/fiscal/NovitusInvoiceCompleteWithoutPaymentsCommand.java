/*
 * Builds the checksummed closing command for the order's receipt, which carries the gross total as
 * the paid amount and no individual payment entries. It then passes the printer's reply to
 * PBLPrinterUtils.updateFiscalInfo. When no reply can be read, it shows the fiscalization alert.
 * initMessage runs at the end of the full constructor, so order, the order's cashier and
 * appContext must already be set there.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class NovitusInvoiceCompleteWithoutPaymentsCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {

	public Context appContext;

	public NovitusInvoiceCompleteWithoutPaymentsCommand() {
	}
	
	public NovitusInvoiceCompleteWithoutPaymentsCommand(Printer printer, Order order, Context appContext) {
		super(printer, OrderPrintType.receipt); 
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
	public Order getOrder() {
		return order;
	}

	/**
	 * Returns an empty string for every payment and quantity.
	 */
	public String getPaymentDescription(Payment payment, int quantity) {
		return "";
	}

	@Override
	public String initMessage() {
		// The message opens with eight zero fields and then three more, each ending in a
		// semicolon.
		String x = String.format(Locale.ENGLISH, "%d;%d;%d;%d;%d;%d;%d;%d;", 0,0,0,0,0,0,0,0);
		String y = String.format(Locale.ENGLISH, "%d;%d;%d;", 0,0,0);
		// The cashier name is cut to 32 characters and the transaction id to 16, and each is sent
		// on its own carriage-return-ended line.
		String cashier = PBLStringUtils.shorten(order.getCashier().getNameOrEmail(), 32);	
		String transactionId = PBLPrinterUtils.getResetTransactionId(order, getPrinter());
		String transaction = PBLStringUtils.shorten(transactionId, 16);
		// A gross total of 12.5 gives the amount section "12.50/0.00/0.00/12.50/" followed by
		// "0.00/".
		String msg = x + y 
				+ String.format(Locale.ENGLISH, "$y%s 001\r%s\r%s\r", appContext.getString(R.string.settings_reports_cash), cashier, transaction) 
				+ String.format(Locale.ENGLISH, "%.2f/%.2f/%.2f/%.2f/", order.getGrossPriceTotal(), 0f, 0f, order.getGrossPriceTotal()) 
				+ String.format(Locale.ENGLISH, "%.2f/", 0f);
		
		// Sanitizing runs over the whole message, including the cashier and transaction text.
		return PBLStringUtils.sanitize(msg);
	}
	
	@Override
	public void onPostExecute(ResponseStatus status, String readMsg, POSlibApp mPosApp, Transaction transaction) {
		// The superclass handles the reply first. The final flag is true only when the reply is
		// exactly "p", and a null reply gives false because equals is called on the literal.
		super.onPostExecute(status, readMsg, mPosApp, transaction);
		if ("p".equals(readMsg))
			PBLPrinterUtils.updateFiscalInfo(readMsg, order, status, mPosApp, printer, type, transaction, true);
		else
			PBLPrinterUtils.updateFiscalInfo(readMsg, order, status, mPosApp, printer, type, transaction, false);	
	}
	
	@Override
	public void onUnableToReadResponse(POSlibApp mPosApp, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(mPosApp, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, mPosApp, AlertType.fiscalizationAlert);
	}
}
