/*
 * Sends the fixed receipt-cancel message "0$e". When the reply is a failure and an order was
 * given, it updates that order's fiscal info.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class NovitusCancelReceiptCommand extends NovitusAbstractCommand {

	public NovitusCancelReceiptCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.receipt);
		// Built before order is assigned, which works because initMessage reads no fields.
		this.message = initMessage();
		this.order = order;
	}

	@Override
	public String initMessage() {
		return "0$e";
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		if (status == ResponseStatus.FAILED) {
			if (super.order != null) {
				PBLPrinterUtils.updateFiscalInfo(response, super.order, status, app, super.printer, super.type, transaction, false);
			}
		}
	}

	/**
	 * No-arg constructor builds no message.
	 */
	public NovitusCancelReceiptCommand() {}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
