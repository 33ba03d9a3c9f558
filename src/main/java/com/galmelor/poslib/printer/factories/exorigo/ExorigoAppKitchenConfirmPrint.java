/*
 * Kitchen notification command with an empty payload that treats every printer reply as success.
 * After it runs, a successful app transaction sends both a print intent and a kitchen_notification
 * confirmation to the device. A successful local transaction marks each order item as printed on
 * its printers, syncs the resulting events to all devices and then clears the transaction's
 * events. A status other than SUCCESS marks every item not_printed and syncs those events, for app
 * and local transactions alike.
 */
package com.galmelor.poslib.printer.factories.exorigo;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExorigoAppKitchenConfirmPrint extends ExorigoAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {

	/**
	 * Items iterated in onPostExecute. Each one yields its own print events.
	 */
	public List<OrderItem> orderItems;
	/**
	 * Printer IDs for each item, looked up per item. An item missing from the map passes null to
	 * setKitchenNotified.
	 */
	public Map<OrderItem, Set<String>> itemPrinterIds;

	public ExorigoAppKitchenConfirmPrint(
			final Printer printer,
			final Order order,
			final List<OrderItem> orderItems,
			final OrderPrintType type,
			final Map<OrderItem, Set<String>> itemPrinterIds
	) {
		super(printer, type);
		this.order = order;
		this.orderItems = orderItems;
		this.itemPrinterIds = itemPrinterIds;
		// The message is set last, after the fields. It does not depend on them, since the command
		// is empty.
		this.message = initMessage();
	}

	public ExorigoAppKitchenConfirmPrint() {
	}

	@Override
	public String getCommand() {
		return "";
	}

	@Override
	public List<OrderItem> getOrderItems() {
		return orderItems;
	}


	@Override
	public String initMessage() {
		return getCommand();
	}

	@Override
	public void onPostExecute(final ResponseStatus responseStatus, final String response, final POSlibApp app, final Transaction transaction) {
		super.onPostExecute(responseStatus, response, app, transaction);
		if (responseStatus == ResponseStatus.SUCCESS) {
			if (transaction.isAppTransaction()) {
				// Each send has its own try block, so an IOException on the print intent still
				// lets the confirmation go out.
				try {
					AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
				} catch (final IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
				try {
					AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, OrderPrintType.kitchen_notification, false, response);
				} catch (final IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
			} else {
				// One timestamp is shared by every item's events in this pass.
				final Date now = PBLDateUtils.getDate();
				final List<OrderPrintEvent> orderPrintEvents = new ArrayList<OrderPrintEvent>();
				for (final OrderItem item : orderItems) {
					orderPrintEvents.addAll(item.setKitchenNotified(ReceiptStatus.printed, app, printer, now, transaction, itemPrinterIds.get(item)));
				}
				PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
				// Transaction events are removed only after a successful local print, never on
				// failure.
				PBLPrinterUtils.removeTransactionEvents(transaction, app.getTerminalShortId());
			}
		} else {
			// This branch runs for app transactions too, so a failed app print still marks items
			// not_printed locally.
			final Date now = PBLDateUtils.getDate();
			final List<OrderPrintEvent> orderPrintEvents = new ArrayList<OrderPrintEvent>();
			for (final OrderItem item : orderItems) {
				orderPrintEvents.addAll(item.setKitchenNotified(ReceiptStatus.not_printed, app, printer, now, transaction, itemPrinterIds.get(item)));
			}
			PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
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

}
