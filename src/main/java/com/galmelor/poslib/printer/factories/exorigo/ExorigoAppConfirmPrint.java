/*
 * Sends an empty confirmation command and treats every printer reply as success. It then reports
 * the result in one of two ways. For an app transaction it sends a print confirmation to the
 * requesting device. For a local transaction it writes an order print event marked printed or
 * not_printed. An unreadable reply shows a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.exorigo;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class ExorigoAppConfirmPrint extends ExorigoAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

	public ExorigoAppConfirmPrint(final Printer printer, final Order order,
	                              final OrderPrintType type) {
		super(printer, type);
		// Setting message before order is harmless here, because initMessage only returns the
		// empty command string. The empty message means getBytes sends nothing.
		this.message = initMessage();
		this.order = order;
	}

	public ExorigoAppConfirmPrint() {
	}

	@Override
	public String getCommand() {
		return "";
	}

	@Override
	public String initMessage() {
		return getCommand();
	}

	@Override
	public void onPostExecute(final ResponseStatus responseStatus, final String response, final POSlibApp app, final Transaction transaction) {
		super.onPostExecute(responseStatus, response, app, transaction);
		if (transaction.isAppTransaction()) {
			try {
				// An IOException is logged and swallowed, so a failed send does not break the rest
				// of the post-execution handling.
				AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, type, false, response);
			} catch (final IOException e) {
				Log.e("GalmeLor", e.toString(), e);
			}
		} else if (PBLPrinterUtils.printNeedOrderPrintEvent(type) && order != null) {
			final OrderPrintEvent printEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, type);
			if (responseStatus == ResponseStatus.SUCCESS) {
				printEvent.setReceiptStatus(ReceiptStatus.printed);
			} else {
				printEvent.setReceiptStatus(ReceiptStatus.not_printed);
			}
			printEvent.persistWithTime(PBLDateUtils.getDate());
		}
	}

	@Override
	public void onUnableToReadResponse(final POSlibApp app, final Transaction transaction, final Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		// The alert is shown after the base class has handled the unreadable reply.
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
	}

	@Override
	public ResponseStatus processResponse(final String response, final POSlibApp app) {
		// The reply content is ignored.
		return ResponseStatus.SUCCESS;
	}
}
