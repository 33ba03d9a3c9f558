package com.galmelor.poslib.printer.factories.escpos;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.interfaces.OnAppPrinterPaymentTerminalInfoListener;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Placeholder card-confirmation command; its payment terminal info can be replaced after
 * construction through the listener setter.
 */
public class EPosCardConfirmPrint extends EPosAbstractCommand implements OnUnableToReadResponse, OnAppPrinterPaymentTerminalInfoListener {

	public PaymentTerminalInfo paymentTerminalInfo;

	public EPosCardConfirmPrint(final Printer printer, final PaymentTerminalInfo paymentTerminalInfo, final Order order, final OrderPrintType type) {
		super(printer, type);
		this.paymentTerminalInfo = paymentTerminalInfo;
		this.order = order;
		this.message = initMessage();
	}

	public EPosCardConfirmPrint() {
	}

	@Override
	public PaymentTerminalInfo getPaymentTerminalInfo() {
		return paymentTerminalInfo;
	}

	@Override
	public String initMessage() {
		return "";
	}

	@Override
	public void onPostExecute(final ResponseStatus responseStatus, final String response, final POSlibApp app, final Transaction transaction) {
		// App transactions forward the print intent; locally, only credit_card_confirmation posts
		// an event carrying the terminal info and order.
		super.onPostExecute(responseStatus, response, app, transaction);
		if (transaction.isAppTransaction()) {
			try {
				AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
			} catch (final IOException e) {
				Log.e("GalmeLor", e.toString(), e);
			}
		} else {
			if (type == OrderPrintType.credit_card_confirmation) {
				// Sticky, so a subscriber registering later still receives the most recent event.
				EventBus.getDefault().postSticky(new CopyCardConfirmationEvent(paymentTerminalInfo, order));
			}
		}
	}

	@Override
	public void onUnableToReadResponse(final POSlibApp app, final Transaction transaction, final Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
	}

	@Override
	public ResponseStatus processResponse(final String response, final POSlibApp app) {
		return ResponseStatus.SUCCESS;
	}

	@Override
	public void setPaymentTerminalInfo(final PaymentTerminalInfo paymentTerminalInfo) {
		this.paymentTerminalInfo = paymentTerminalInfo;
	}

}
