/*
 * Builds the "$h" transaction-start message for a receipt from a caller-supplied sequence number
 * and operator code. The constructor assigns these fields before initMessage runs, because the
 * message is formatted from them. Printer replies reach the fiscal-info update only on failure,
 * while an unreadable reply shows a fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class ThermalTransactionStartCommand
		extends ThermalAbstractCommand
		implements OnAppPrinterResponse {
	/**
	 * The defaults of 0 and null remain only when the no-argument constructor is used. A null
	 * operatorCode would be formatted as the text "null".
	 */
	public int sequenceNumber = 0;
	public String operatorCode = null;

	public ThermalTransactionStartCommand(Printer printer, int sequenceNumber, String operatorCode,
										  Order order) {
		super(printer, OrderPrintType.receipt);
		this.sequenceNumber = sequenceNumber;
		this.operatorCode = operatorCode;
		this.order = order;
		this.message = initMessage();
	}

	public ThermalTransactionStartCommand() {
	}

	@Override
	public String getCommand() {
		return "$h";
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		// The local type is a fixed 1 and, inside this method, shadows the inherited type field
		// used in onPostExecute. For example, sequence 3 and operator 07 give "3;1$h#07" followed
		// by a carriage return.
		int type = 1;
		return String.format(Locale.ENGLISH, "%d;%d%s#%s", sequenceNumber, type, getCommand(), operatorCode) +
				"\r";
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app,
							  Transaction transaction) {
		super.onPostExecute(responseStatus, result, app, transaction);
		// Successful replies are not recorded here; only failures update the fiscal info.
		if (responseStatus == ResponseStatus.FAILED) {
			PBLPrinterUtils.updateFiscalInfo(result, order, responseStatus, app, printer, type, transaction, false);
		}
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
}
