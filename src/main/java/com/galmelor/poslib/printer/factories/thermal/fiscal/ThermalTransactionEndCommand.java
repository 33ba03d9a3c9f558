/*
 * Builds and handles the "$e" fiscal transaction-end message for an order printed as an invoice.
 * The constructor assigns order before calling initMessage, because initMessage reads the order to
 * compute the paid and total amounts. After the printer replies, onPostExecute passes the reply to
 * the fiscal-info update and then blocks. If the reply cannot be read, a fiscalization alert is
 * shown for the same order.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class ThermalTransactionEndCommand
		extends ThermalAbstractCommand
		implements OnAppPrinterResponse, OnUnableToReadResponse {

	public ThermalTransactionEndCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.invoice);
		this.order = order;
		this.message = initMessage();
	}

	public ThermalTransactionEndCommand() {
	}

	@Override
	public String getCommand() {
		return "$e";
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		double total = PBLUtils.round(order.getGrossPriceTotal());
		double payed = 0;
		// A paid amount is sent only when the order has exactly one payment and that payment is
		// cash. With no payments, several payments or one non-cash payment, payed stays 0. For
		// example, one cash payment of 50.0 against a total of 42.5 ends the message with
		// "50.0/42.5/", because the doubles are appended with default formatting.
		if (order.getPaymentsList().size() == 1) {
			Payment payment = order.getPaymentsList().get(0);
			if (payment.getMethod().isCash())
				payed += payment.getSubtotalAmount();
		}
		return "1;0" + getCommand() + "A01\r" + payed + "/" + total + "/";
	}

	@Override
	public long getResponseTimeout() {
		return 800;
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app,
							  Transaction transaction) {
		super.onPostExecute(responseStatus, result, app, transaction);
		PBLPrinterUtils.updateFiscalInfo(result, order, responseStatus, app, printer, type, transaction, false);
		// Blocks the calling thread for 5000 ms after the fiscal-info update has run.
		PBLUtils.sleep(5000);
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

	@Override
	public boolean hasEnqStatus() {
		return true;
	}

}
