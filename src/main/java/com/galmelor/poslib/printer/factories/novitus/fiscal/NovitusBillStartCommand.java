/*
 * Opens a receipt with a message made of the given number followed by "$h"; for example, number 2
 * gives "2$h". The order is kept only for the reply handlers. When the order is present, a failed
 * reply updates its fiscal info, and an unreadable reply raises a fiscalization alert for it.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class NovitusBillStartCommand extends NovitusAbstractCommand {
	public int number;

	public NovitusBillStartCommand(Printer printer, int number, Order order) {
		super(printer, OrderPrintType.receipt);
		this.number = number;
		this.order = order;
		this.message = this.initMessage();
	}

	@Override
	public String initMessage() {
		return this.number + "$h";
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		if (status == ResponseStatus.FAILED) {
			// Without an order, a failure gets only the inherited handling.
			if (super.order != null) {
				PBLPrinterUtils.updateFiscalInfo(response, super.order, status, app, super.printer, super.type, transaction, false);
			}
		}
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(super.order, transaction, printer, app, AlertType.fiscalizationAlert);
	}

	/**
	 * Number defaults to 0, but no message is built.
	 */
	public NovitusBillStartCommand() {
		number = 0;
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
