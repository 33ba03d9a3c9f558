/*
 * Produces a fixed test receipt for the fiscal printer, with no order data: one sale line, two
 * records carrying the receipt number, and a closing record. On a failed response it updates
 * fiscal info only when an order is attached.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

/**
 * Print standard receipt stub to test printer fiscal printer integration
 *
 */
public class HttpServicePrintTestCommand extends HttpServiceAbstractCommand {
	public int receiptNumber;
	public Context context;

	public HttpServicePrintTestCommand(Printer printer, Context context, OrderPrintType type, int receiptNumber) {
		super(printer, type);

		this.receiptNumber = receiptNumber;
		this.context = context;

		message = initMessage();
	}

	/**
	 * Parameters item and order aren't used!
	 */
	public HttpServicePrintTestCommand(Printer printer, Context context, OrderItem item, OrderPrintType type, com.galmelor.poslib.db.beans.Order order) {
		// Delegates with receipt number 1; the item and order arguments are dropped.
		this(printer, context, type, 1);
	}

	public HttpServicePrintTestCommand() {}

	/**
	 * Needs no context, because initMessage uses only receiptNumber.
	 */
	public HttpServicePrintTestCommand(Printer printer, int receiptNumber, OrderPrintType type) {
		super(printer, type);

		this.receiptNumber = receiptNumber;

		message = initMessage();
	}

	@Override
	public String initMessage() {

		// With receiptNumber 5 the second and third records begin "T,5," and "N,5,", while the
		// sale and closing records always use 1.
		String message = "S,1,______,_,__;coffee;0.01;1;;;2;;;;0.00;\n" +
			"T" + "," + receiptNumber + ",______,_,__;\n" +
			"N" + "," + receiptNumber + ",______,_,__;\n" +
			"T,1,______,_,__;;;;;;";

		return message;
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		if (status == ResponseStatus.FAILED) {
			// None of these constructors sets order, so the fiscal update is skipped unless order
			// was assigned afterwards.
			if (order != null) {
				PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer,
					type, transaction, false);
			}
		}
	}
}
