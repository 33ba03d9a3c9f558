/*
 * A confirmation command with an empty message; its effect lies in onPostExecute, which reports
 * the outcome. processResponse treats any response as success. For transactions that come from the
 * app, the outcome is sent back to the originating device, plus a print intent carrying this
 * command's id for kitchen notifications and receipts. For other transactions with an order
 * attached, an OrderPrintEvent for the order is saved with the print status. When the response
 * cannot be read, a non-fiscalization alert is shown.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class EPosAppConfirmPrint extends EPosAbstractCommand implements OnUnableToReadResponse {
	
	public EPosAppConfirmPrint() {}
	
	public EPosAppConfirmPrint(Printer printer, OrderPrintType type) {
		// With a null order, the print-event branches in onPostExecute do nothing.
		this(printer, type, null);
	}
	
	public EPosAppConfirmPrint(Printer printer, OrderPrintType type, Order order) {
		super(printer, type);
		this.order = order;
		// message is built only after order is set.
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		return "";
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp application) {
		// Any response, even empty or null, yields SUCCESS.
		return ResponseStatus.SUCCESS;
	}
	
	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp application, Transaction transaction) {
		
		// Base handling runs before any confirmation is sent.
		super.onPostExecute(status, response, application, transaction);
		
		if (transaction.isAppTransaction()) {
			
			// send confirm print intent
			
			try {
				// A failed send is only logged; the print intent below is still attempted.
				AppSendConnectionUtils.sendPrintConfirmation(application, status, transaction.getDevice(), transaction, type, false, response);
			} catch (IOException e) {
				Log.e("GalmeLor", e.toString(), e);
			}
			
			if (type == OrderPrintType.kitchen_notification || type == OrderPrintType.receipt) {
				
				// send print intent
				
				try {
					AppSendConnectionUtils.sendPrintIntent(application, status, transaction.getDevice(), transaction, this.getId(), response);
				} catch (IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
			}
		} else {
			// Types needing an event record printed; a receipt that does not need one records
			// printed_non_fiscal instead. Any failure records not_printed.
			if (PBLPrinterUtils.printNeedOrderPrintEvent(type)) {
				if (order != null) {
					
					OrderPrintEvent orderPrintEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(application, printer, transaction, order, type);
					
					if (status == ResponseStatus.SUCCESS) {
						orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
					} else {
						orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
					}
					
					// Saved with the current date as its timestamp.
					orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
				} 
			} else if (type == OrderPrintType.receipt) {
				if (order != null) {
					OrderPrintEvent orderPrintEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(application, printer, transaction, order, type);
					
					if (status == ResponseStatus.SUCCESS) {
						orderPrintEvent.setReceiptStatus(ReceiptStatus.printed_non_fiscal);
					} else {
						orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
					}
					
					orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
				} 
			}
		}
	}
	
	@Override
	public void onUnableToReadResponse(POSlibApp application, Transaction transaction, Printer module) {
		
		super.onUnableToReadResponse(application, transaction, module);

		// Runs after the base handling, passing the order, which may be null.
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, module, application, AlertType.nonFiscalizationAlert);
	}
}
