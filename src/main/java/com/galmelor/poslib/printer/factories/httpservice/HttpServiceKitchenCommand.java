/*
 * Builds the text of a kitchen ticket for one order and one printer when the command is
 * constructed, then records the print outcome once the printer answers. initMessage writes a
 * header (title, printer name, date, transaction id, order and pager numbers, cashier, buyer,
 * target, prediction, notes, guests). It then lists items grouped by serving order, with set
 * members under their set. Each item is labelled in appendItem, which also stores the kitchen
 * status set it used in kitchenStatusByItem. onPostExecute passes those stored sets to
 * setKitchenNotified and syncs the resulting print events, so the message must be built before the
 * response is handled.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HttpServiceKitchenCommand extends HttpServiceAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {

	public List<OrderItem> orderItems;
	public List<OrderItem> previousItems;
	public PlaceType placeType;
	public POSlibApp app;
	public boolean isReprint;
	public boolean modifyStatuses = false;
	/**
	 * Filled by appendItem while the message is built and read back in onPostExecute; only items
	 * that went through appendItem get an entry.
	 */
	public Map<OrderItem,Set<String>> kitchenStatusByItem = new HashMap<OrderItem, Set<String>>();

	public HttpServiceKitchenCommand(Printer printer, Order order, List<OrderItem> orderItems, List<OrderItem> previousItems, PlaceType placeType, POSlibApp app, boolean isReprint) {
		super(printer, OrderPrintType.kitchen_notification);
		this.orderItems = orderItems;
		this.previousItems = previousItems;
		this.app = app;
		this.order = order;
		this.placeType = placeType;
		this.isReprint = isReprint;
		// When true, appendItem omits items whose kitchen status set is empty, so the ticket lists
		// only changes.
		this.modifyStatuses = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
		// The message is built once, here, so every field it reads must already be assigned above.
		this.message = initMessage();
	}

	/**
	 * Leaves every field at its default and builds no message.
	 */
	public HttpServiceKitchenCommand() {
	}

	/**
	 * Collects the item's own lines in item, which is wrapped at 26 columns as a whole, and extra
	 * lines (description, portions, plates, note) in additional, which are appended as built. The
	 * first matching branch of the status chain below picks the label.
	 */
	private void appendItem(StringBuilder message, OrderItem orderItem, boolean setMembers, boolean printGuests) {
		StringBuilder item = new StringBuilder();
		item.append((setMembers ? "  * " : "") + PBLPrinterUtils.getOrderItemString(orderItem, false, app, type) + '\n');
		StringBuilder additional = new StringBuilder();
		if (orderItem.isMixedPizza()) {
			if (printGuests) {
				item.append(String.format(LOCALE, "  %s %d", app.getString(R.string.guest_no), orderItem.getGuestNo()));
			}
			for (OrderItem setMember : orderItem.getActiveSetMembers()) {
				// A null placeType means the ticket covers all places, so every active member is
				// listed.
				if (setMember.getPlaceType() == placeType || null == placeType) {
					String setItemDescription = PBLPrinterUtils.getItemDescriptionFiscal(app, setMember, false);
					if (setItemDescription.length() > 0) {
						item.append(String.format(LOCALE,
								"  * %s:\n" +
										"%s", setMember.getItemName(), setItemDescription));
					} else {
						item.append(String.format(LOCALE,
								"  * %s\n", setMember.getItemName()));
					}
				}
			}

			// For mixed pizzas the slice count is shown only when it differs from 1 and 8: 6
			// slices prints "portions: 6", while 8 prints nothing.
			if (orderItem.getPizzaSlices() > 1 && orderItem.getPizzaSlices() != 8) {
				additional.append(generateTextLine(String.format(LOCALE,
						"    %s: %d", app.getString(R.string.printer_kitchen_portions), orderItem.getPizzaSlices())));
			}

			if (orderItem.getPlatesCount() > 1) {
				additional.append(generateTextLine(String.format(LOCALE,
						"    %s: %d", app.getString(R.string.printer_kitchen_plates), orderItem.getPlatesCount())));
			}
		} else {
			if (printGuests) {
				item.append(String.format(LOCALE, "   %s %d", app.getString(R.string.guest_no), orderItem.getGuestNo()));
			}

			String description = PBLPrinterUtils.getItemDescriptionFiscal(app, orderItem, false);

			if (description.length() > 0) {
				additional.append(generateTextLine(PBLStringUtils.fitInLines(description, 26, ";;;;;\n\nP,1,______,_,__;")));
			}

			if (orderItem.getPizzaSlices() > 1) {
				// Eight portions are hidden only for pizzas; a non-pizza item with 8 portions
				// still gets the line.
				if (orderItem.getPizzaSlices() != 8 || !orderItem.isPizza()) {
					additional.append(generateTextLine(String.format(LOCALE,
							"   %s: %d", app.getString(R.string.printer_kitchen_portions), orderItem.getPizzaSlices())));
				}
			}

			if (orderItem.getPlatesCount() > 1) {
				additional.append(generateTextLine(String.format(LOCALE,
						"   %s: %d", app.getString(R.string.printer_kitchen_plates), orderItem.getPlatesCount())));
			}
		}
		Note orderItemNote = order.getOrderItemNote(orderItem);
		// Notes of inactive items are not printed.
		if (orderItemNote != null && orderItem.isActive()) {
			additional.append(generateTextLine(PBLStringUtils.fitInLines(String.format(LOCALE,
					"    %s", orderItemNote.getText()), 26, ";;;;;\n\nP,1,______,_,__;")));
		}
		// The same Set object is stored in the map and then modified. On CALL_ORDER printers,
		// removing food_alert therefore also changes what onPostExecute later passes to
		// setKitchenNotified.
		Set<String> status = orderItem.getKitchenStatus(printer);
		kitchenStatusByItem.put(orderItem, status);
		if (printer.supportsMode(Mode.CALL_ORDER)) {
			status.remove(KitchenStatus.food_alert.name());
		}
		// Taken after the food_alert removal, so a set holding only food_alert counts as empty on
		// CALL_ORDER printers.
		boolean isStatusEmpty = status.isEmpty();
		String itemAsString = PBLStringUtils.fitInLines(item.toString(), 26, ";;;;;\n\nP,1,______,_,__;") + additional.toString();
		// Branch order decides the label. For example, an active item missing from previousItems
		// whose status holds remove is labelled "added", because that test comes before the
		// canceled ones. An item with reprint status is printed plain even when its progress is
		// completed.
		if (orderItem.isActive() && status.contains(KitchenStatus.reprint.name())) {
			append(message, "  %s", itemAsString);
		} else if (orderItem.isActive()
				&& (ProgressStatus.on_the_way.equals(orderItem.getProgressStatus())
				|| ProgressStatus.completed.equals(orderItem.getProgressStatus())
				|| ProgressStatus.taken.equals(orderItem.getProgressStatus()))) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_takeout), itemAsString);

		} else if (orderItem.isActive() && this.isReprint) {
			append(message, "  %s", itemAsString);
		} else if (orderItem.isActive() && !previousItems.contains(orderItem)) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_added), itemAsString);
		} else if (placeType != null && status.contains(placeType.toString())) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_canceled), itemAsString);
		} else if (orderItem.isActive() && status.contains(KitchenStatus.remove.toString())) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_canceled), itemAsString);
		} else if (orderItem.isActive() && status.contains(KitchenStatus.food_alert.toString())) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_call), itemAsString);
		} else if (orderItem.isActive() && !isStatusEmpty) {
			// Updated items also get a line describing their status, when KitchenStatus produces a
			// non-empty description.
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_updated), itemAsString);
			String statusDescription = KitchenStatus.getDescription(app, orderItem, status);
			if (!TextUtils.isEmpty(statusDescription)) {
				append(message, "   %s%s", statusDescription, ";;;;;\n\nP,1,______,_,__;");
			}
		} else if (!orderItem.isActive() && !isStatusEmpty) {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_canceled), itemAsString);
		} else if (orderItem.isActive() && modifyStatuses) {
			// printers that print status changes skip unchanged items
		} else if (!orderItem.isActive() && modifyStatuses) {
			// printers that print status changes skip unchanged items
		} else if (orderItem.isActive() && !modifyStatuses) {
			append(message, "  %s", itemAsString);

		} else {
			append(message, "  %s: %s", app.getString(R.string.printing_print_epos_canceled), itemAsString);
		}
	}

	private String getTargetString(Order order, Context context) {
		return PBLStringUtils.getTargetStringForPrinters(Locale.getDefault(), order, context);
	}

	@Override
	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	@Override
	public String initMessage() {
		StringBuilder messageBuilder = new StringBuilder();

		String groupKitchenPrint;

		// The title is the generic group title when no place type is given, otherwise the place
		// type's name in upper case.
		if (placeType == null) {
			groupKitchenPrint = app.getResources().getString(R.string.printer_group_kitchen_print);
		} else {
			groupKitchenPrint = app.getResources().getString(placeType.toStringId()).toUpperCase(Locale.getDefault());
		}
		messageBuilder.append(generateTextLine("- " + groupKitchenPrint + " -\n"));

		if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
			append(messageBuilder, " %s: %s\n", app.getString(R.string.printer_settings_printer_name), printer.getPrinterName());
		}

		append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_date), PBLUtils.formatDateTime(order.getUpdatedAt()));
		append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_transaction_epos_id), PBLPrinterUtils.getResetTransactionId(order, getPrinter()));
		// A secondary order number of -1 or lower is treated as absent.
		if (order.getSecondaryOrderNo() > -1) {
			append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_short_order_no), order.getSecondaryOrderNo());
		}

		if (order.hasPagerNo()) {
			append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_short_pager_no), order.getPagerNo());
		}

		if (order.isNoOrder()) {
			append(messageBuilder, " %s\n", app.getString(R.string.printing_print_epos_cashier).toUpperCase());
		} else {
			String userFullName = order.getUser() == null
					? app.getString(R.string.clients_data_empty)
					: PBLUtils.getUserFullName(order.getUser());
			append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_cashier), userFullName);
		}

		// Without a dedicated client to print, the order's own client is used for the buyer line.
		// Only clientToPrint supplies an address line, which follows the target line.
		OrderClient clientToPrint = order.getClientToPrint();
		if (null == clientToPrint) {
			String sanitizedClientInfo = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
			if (sanitizedClientInfo != null) {
				append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_buyer), sanitizedClientInfo);
			}
			messageBuilder.append(generateTextLine(getTargetString(order, app)));
		} else {
			String sanitizedClientInfo = PBLUtils.getSanitizedClientInfo(clientToPrint, app);
			if (sanitizedClientInfo != null) {
				append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_buyer), sanitizedClientInfo);
			}
			messageBuilder.append(generateTextLine(getTargetString(order, app)));
			String sanitizedStreetAndCity = clientToPrint.getSanitizedStreetAndCity();
			if (sanitizedStreetAndCity != null) {
				append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_address), sanitizedStreetAndCity);
			}
		}

		// The prediction is printed only when both timestamps are set; otherwise a blank line
		// stands in its place. A prediction type other than the three handled prints nothing at
		// all.
		if (order.getPredictedAt() != null && null != order.getKitchenStartedAt()) {
			if (PredictionType.countdown == order.getPredictionType()) {
				append(messageBuilder, " %s:\n", app.getString(R.string.printing_print_epos_prediction_type_countdown));
				append(messageBuilder, " %s\n\n", PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType()));
			} else if (PredictionType.fixed == order.getPredictionType()) {
				append(messageBuilder, " %s:\n", app.getString(R.string.printing_print_epos_prediction_type_fixed));
				append(messageBuilder, " %s\n\n", PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType()));
			} else if (PredictionType.asap == order.getPredictionType()) {
				append(messageBuilder, " %s\n", app.getString(R.string.printing_print_predicted_fast));
			}
		} else {
			messageBuilder.append(generateTextLine("\n"));
		}

		Note orderNote = order.getOrderNote();
		if (orderNote != null) {
			append(messageBuilder, " %s: %s\n", app.getString(R.string.printing_print_epos_comments), orderNote.getText());
		}

		if (order.getGuestsNumber() > 1) {
			append(messageBuilder, " %s\n", app.getString(R.string.guest_count, order.getGuestsNumber()));
		}

		append(messageBuilder, "\n");

		// TreeMap keeps serving orders ascending, and each LinkedList keeps the items in their
		// input order; for example serving orders 2, 1, 2 print as group 1 then group 2 with two
		// items.
		Map<Integer, List<OrderItem>> items = new TreeMap<Integer, List<OrderItem>>();

		for (OrderItem orderItem : orderItems) {
			// This local list shadows the orderItems field only inside this loop; the contains
			// check further down refers to the field again.
			List<OrderItem> orderItems = items.get(orderItem.getServingOrder());
			if (null == orderItems) {
				orderItems = new LinkedList<OrderItem>();
				items.put(orderItem.getServingOrder(), orderItems);
			}
			orderItems.add(orderItem);
		}

		if (printer.supportsMode(Mode.LINES)) {
			append(messageBuilder, " ---------------------------\n");
		}

		boolean printServingOrder = order.hasDifferentServedOrdersForKitchen();
		boolean printGuests = order.hasDifferentGuestNo();

		for (Integer servingOrder : items.keySet()) {
			List<OrderItem> orderItemList = items.get(servingOrder);
			if (null == orderItemList) {
				continue;
			}
			if (printServingOrder) {
				// Serving-order separators appear only when the order's kitchen items have
				// different serving orders.
				append(messageBuilder, " ----------[ %d ]----------\n", servingOrder);
			}
			for (OrderItem orderItem : orderItemList) {
				// A set prints its own line, then only those members that are themselves in
				// orderItems, each marked with "  * ".
				if (orderItem.isSet()) {
					append(messageBuilder, "  " +
							PBLPrinterUtils.getOrderItemString(orderItem, false, app, type) + "\n");
					for (OrderItem setMember : orderItem.getSetMembers()) {
						if (orderItems.contains(setMember)) {
							appendItem(messageBuilder, setMember, true, printGuests);
						}
					}
					if (printer.supportsMode(Mode.LINES)) {
						append(messageBuilder, "  ---------------\n");
					}
				} else {
					// Items with a parent are printed only through their set's branch, so a child
					// whose set is not in orderItems does not appear.
					if (null != orderItem.getOrderItemParent()) {
						continue;
					}
					appendItem(messageBuilder, orderItem, false, printGuests);
					if (printer.supportsMode(Mode.LINES)) {
						append(messageBuilder, "  ---------------\n");
					}
				}
			}
			append(messageBuilder, "\n");
		}

		messageBuilder.append("T,1,______,_,__;;;;;;");

		// The finished text goes through sanitize, which applies to header and items alike.
		return sanitize(messageBuilder.toString());
	}

	@Override
	public void onPostExecute(ResponseStatus status, String responseMessage, POSlibApp app, Transaction transaction) {
		// The base handling runs first, before any item status is changed.
		super.onPostExecute(status, responseMessage, app, transaction);
		if (status == ResponseStatus.SUCCESS) {
			// For a transaction from another app device, the result is forwarded to that device
			// and no local item status is set. Each send has its own try block, so a failed print
			// intent still lets the confirmation be sent.
			if (transaction.isAppTransaction()) {
				try {
					AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), responseMessage);
				} catch (IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
				try {
					AppSendConnectionUtils.sendPrintConfirmation(app, status, transaction.getDevice(), transaction, OrderPrintType.kitchen_notification, false, responseMessage);
				} catch (IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
			} else {
				// One timestamp is shared by every event from this response.
				Date now = PBLDateUtils.getDate();

				List<OrderPrintEvent> orderPrintEvents = new ArrayList<OrderPrintEvent>();

				for (OrderItem orderItem : orderItems) {
					// Passes the status set captured when the item was rendered; items that never
					// went through appendItem get null here.
					List<OrderPrintEvent> printEvents = orderItem.setKitchenNotified(ReceiptStatus.printed, app, printer, now, transaction, kitchenStatusByItem.get(orderItem));
					orderPrintEvents.addAll(printEvents);
				}
				PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
				// Transaction events are removed only on a successful local print.
				PBLPrinterUtils.removeTransactionEvents(transaction, app.getTerminalShortId());
			}
		} else {
			// On any non-success status, every item is marked not_printed and the events are
			// synced, including for app transactions; the transaction events are kept.
			Date now = PBLDateUtils.getDate();

			List<OrderPrintEvent> orderPrintEvents = new ArrayList<OrderPrintEvent>();

			for (OrderItem orderItem : orderItems) {
				List<OrderPrintEvent> printEvents = orderItem.setKitchenNotified(ReceiptStatus.not_printed, app, printer, now, transaction, kitchenStatusByItem.get(orderItem));
				orderPrintEvents.addAll(printEvents);
			}
			PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
		}
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		// After the base handling, an alert of type nonFiscalizationAlert is shown for this order,
		// transaction and printer.
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
	}
}
