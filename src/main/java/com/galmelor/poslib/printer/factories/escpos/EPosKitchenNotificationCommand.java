package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Kitchen ticket as text: the place, the order's data, the items to make (added) and the
 * removed ones (canceled), as PosnetKitchenNotificationCommand prints them. When it is printed
 * the items are marked as sent to the kitchen (PBLPrinterUtils.onSendToPrinter).
 */
public class EPosKitchenNotificationCommand extends EPosAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {

	public List<OrderItem> items;
	public List<OrderItem> removedItems;
	public PlaceType placeType;
	public POSlibApp app;
	public boolean reprint;

	public EPosKitchenNotificationCommand(Printer printer, Order order, List<OrderItem> items, List<OrderItem> removedItems,
										  PlaceType placeType, POSlibApp app, boolean reprint) {
		super(printer, OrderPrintType.kitchen_notification);
		this.order = order;
		this.items = items;
		this.removedItems = removedItems;
		this.placeType = placeType;
		this.app = app;
		this.reprint = reprint;
		this.message = initMessage();
	}

	public EPosKitchenNotificationCommand() {
	}

	/** The ticket's lines, shared by the text and the bitmap (EPosKitchenBitmapNotificationCommand) tickets. */
	public List<String> getLines() {
		List<String> lines = new ArrayList<>();
		String title = app.getString(R.string.order_history_print_kitchen).toUpperCase();
		if (placeType != null) {
			title += " - " + placeType.name();
		}
		lines.add("- " + title + " -");
		lines.add(app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt()));
		lines.add(app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer));
		if (order.getSecondaryOrderNo() > -1) {
			lines.add(app.getString(R.string.printing_print_short_order_no) + " " + order.getSecondaryOrderNo());
		}
		lines.add(getSeparator(printer.translateWidth()));
		if (items != null) {
			for (OrderItem item : items) {
				String label = app.getString(reprint ? R.string.printing_print_epos_updated : R.string.printing_print_epos_added);
				lines.add(label + ": " + PBLPrinterUtils.getOrderItemString(item, false, app, type));
				String description = PBLPrinterUtils.getItemDescription(app, item, printer);
				if (!TextUtils.isEmpty(description)) {
					lines.add(description);
				}
			}
		}
		if (removedItems != null) {
			for (OrderItem item : removedItems) {
				lines.add(app.getString(R.string.printing_print_epos_canceled) + ": " + PBLPrinterUtils.getOrderItemString(item, false, app, type));
			}
		}
		lines.add(getSeparator(printer.translateWidth()));
		return lines;
	}

	@Override
	public String initMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(ALIGN_LEFT);
		for (String line : getLines()) {
			sb.append(line).append(NEW_LINE);
		}
		return PBLStringUtils.sanitize(sb.toString());
	}

	@Override
	public List<OrderItem> getOrderItems() {
		return items;
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);
		if (transaction.isAppTransaction()) {
			try {
				AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
			} catch (IOException e) {
				Log.e("GalmeLor", e.toString(), e);
			}
		} else {
			PBLPrinterUtils.onSendToPrinter(status == ResponseStatus.SUCCESS ? ReceiptStatus.printed : ReceiptStatus.not_printed,
					app, transaction, items, printer);
		}
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.onSendToPrinter(ReceiptStatus.not_printed, app, transaction, items, printer);
	}
}
