/*
 * Builds the command list for a kitchen ticket on a Posnet printer. The constructor reads the
 * printer modes and calls initMessage. initMessage fills `commands` in print order: a status
 * check, a transaction cancel and form start on POSNET protocols, header lines, the items grouped
 * by serving order, a form end or blank lines, and a final kitchen confirmation. addItemLines
 * appends to that same list and records each item's statuses in itemKitchenStatuses, so it only
 * works once initMessage has created the list. The class's own message stays null, and the output
 * is the list returned by getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PosnetKitchenNotificationCommand extends PosnetAbstractCommand{

	/**
	 * Fixed locale for every String.format here, so numbers in guest, portion and dish lines do
	 * not follow the device locale.
	 */
	public final Locale locale = Locale.ENGLISH;

	public Order order;
	public List<OrderItem> items;
	public List<OrderItem> originalItems;
	public PlaceType placeType;
	/**
	 * Raw list of printer commands in send order. initMessage replaces it on each call.
	 */
	public List commands;
	public POSlibApp app;
	public boolean printModifyStatuses = false;
	public boolean largeFont;
	public boolean reprintAll;
	/**
	 * Holds the status set of each main item passed to addItemLines and is handed to the final
	 * confirmation command. The same Set object is stored before food_alert is removed, so under
	 * CALL_ORDER the stored set lacks food_alert too.
	 */
	public Map<OrderItem, Set<String>> itemKitchenStatuses = new HashMap<OrderItem, Set<String>>();
	/**
	 * Defaults are 711 for the widths and 38 characters per line. initMessage lowers them to 183
	 * and 28 for POSNET or POSNET_ONLINE printers in the old non-fiscal format mode.
	 */
	public int headerLineWidth = 711;
	public int reprintLineWidth = 711;
	public int itemLineWidth = 711;
	public int charsPerLine = 38;

	public PosnetKitchenNotificationCommand(Printer printer, Order order, List<OrderItem> items, List<OrderItem> originalItems, PlaceType placeType, POSlibApp app, boolean reprintAll) {
		super(printer, OrderPrintType.kitchen_notification);
		this.order = order;
		this.items = items;
		this.originalItems = originalItems;
		this.placeType = placeType;
		this.app = app;
		this.reprintAll = reprintAll;
		// Both flags must be set before initMessage runs on the next line, because item lines read
		// them.
		largeFont = printer.supportsMode(Mode.LARGE_FONT);
		printModifyStatuses = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
		// initMessage builds `commands` as a side effect and returns null.
		message = initMessage();
	}

	public List<AbstractCommand> getCommands() {
		return commands;
	}

	/**
	 * Builds one text block for an item: its name, an optional guest number, then either each
	 * active set member (for a mixed pizza) or the item's own description, plus portion and plate
	 * counts. It then picks a status prefix, appends the item note and splits the text into form
	 * lines of charsPerLine characters.
	 */
	public final void addItemLines(OrderItem mainItem, boolean isSubItem, boolean hasDifferentGuestNo) {
		StringBuilder orderItemInfo = new StringBuilder("");
		if (isSubItem) {
			orderItemInfo.append("  * ");
		}
		orderItemInfo.append(PBLPrinterUtils.getOrderItemString(mainItem, false, app, type)).append('\n');

		if (mainItem.isMixedPizza()) {
			if (hasDifferentGuestNo) {
				orderItemInfo.append(String.format(locale, "  %s %d\n", app.getString(R.string.guest_no), mainItem.getGuestNo()));
			}

			for (OrderItem setMember : mainItem.getActiveSetMembers()) {
				// With a place type, members of other place types are skipped; a null placeType
				// keeps all members.
				if (setMember.getPlaceType() != placeType && placeType != null) {
					continue;
				}
				String itemDesc = PBLPrinterUtils.getItemDescription(app, setMember, printer);
				if (itemDesc.length() > 0) {
					orderItemInfo.append(String.format(locale, "  * %s:\n%s", setMember.getItemName(), itemDesc));
				} else {
					orderItemInfo.append(String.format(locale, "  * %s\n", setMember.getItemName()));
				}
			}
			// For a mixed pizza the portions line is shown only for more than one slice and not 8.
			// For example, 4 slices prints it, while 1 or 8 slices do not.
			if (mainItem.getPizzaSlices() > 1 && mainItem.getPizzaSlices() != 8) {
				orderItemInfo.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), mainItem.getPizzaSlices()));
			}
			if (mainItem.getPlatesCount() > 1) {
				orderItemInfo.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), mainItem.getPlatesCount()));
			}
		} else {
			if (hasDifferentGuestNo) {
				orderItemInfo.append(String.format(locale, "  %s %d\n", app.getString(R.string.guest_no), mainItem.getGuestNo()));
			}
			orderItemInfo.append(PBLPrinterUtils.getItemDescription(app, mainItem, printer));
			// Here 8 slices is hidden only for pizzas, so a non-pizza item with 8 portions still
			// prints the line.
			if (mainItem.getPizzaSlices() > 1 && (mainItem.getPizzaSlices() != 8 || !mainItem.isPizza())) {
				orderItemInfo.append(String.format(locale, "  %s: %d\n", app.getString(R.string.printer_kitchen_portions), mainItem.getPizzaSlices()));
			}
			if (mainItem.getPlatesCount() > 1) {
				orderItemInfo.append(String.format(locale, "  %s: %d\n", app.getString(R.string.printer_kitchen_plates), mainItem.getPlatesCount()));
			}
		}
		int lineWidth = itemLineWidth;
		Set<String> kitchenStatusFilter = mainItem.getKitchenStatus(printer);
		itemKitchenStatuses.put(mainItem, kitchenStatusFilter);
		// Under CALL_ORDER, removing food_alert turns a set that held only food_alert into an
		// empty one. This also means the food_alert branch below can never match in that mode.
		if (printer.supportsMode(Mode.CALL_ORDER)) {
			kitchenStatusFilter.remove(KitchenStatus.food_alert.name());
		}
		boolean containsOnlyFoodAlert = kitchenStatusFilter.isEmpty();

		// First matching branch wins, so order matters: reprint, takeout progress, reprintAll, new
		// item (absent from originalItems), place-type cancel, remove, food alert, updated with a
		// status description, inactive with statuses. With an empty status set and
		// printModifyStatuses on, info stays null and the item prints nothing.
		String info = null;
		if (mainItem.isActive() && kitchenStatusFilter.contains(KitchenStatus.reprint.name())) {
			info = orderItemInfo.toString();
			lineWidth = reprintLineWidth;
		} else if (mainItem.isActive() && (ProgressStatus.on_the_way.equals(mainItem.getProgressStatus()) || ProgressStatus.completed.equals(mainItem.getProgressStatus()) || ProgressStatus.taken.equals(mainItem.getProgressStatus()))) {
			info = app.getString(R.string.printing_print_epos_takeout) + " " + orderItemInfo;
		} else if (mainItem.isActive() && reprintAll) {
			info = orderItemInfo.toString();
			lineWidth = reprintLineWidth;
		} else if (mainItem.isActive() && !originalItems.contains(mainItem)) {
			info = app.getString(R.string.printing_print_epos_added) + " " + orderItemInfo;
		} else if (placeType != null && kitchenStatusFilter.contains(placeType.toString())) {
			info = app.getString(R.string.printing_print_epos_canceled) + " " + orderItemInfo;
		} else if (mainItem.isActive() && kitchenStatusFilter.contains(KitchenStatus.remove.toString())) {
			info = app.getString(R.string.printing_print_epos_canceled) + " " + orderItemInfo;
		} else if (mainItem.isActive() && kitchenStatusFilter.contains(KitchenStatus.food_alert.toString())) {
			info = app.getString(R.string.printing_print_epos_call) + " " + orderItemInfo;
		} else if (mainItem.isActive() && !containsOnlyFoodAlert) {
			info = app.getString(R.string.printing_print_epos_updated) + " " + orderItemInfo;
			String statusesDescription = KitchenStatus.getDescription(app, mainItem, kitchenStatusFilter);
			if (!TextUtils.isEmpty(statusesDescription)) {
				info = info + "  " + statusesDescription + "\n";
			}
		} else if (!mainItem.isActive() && !containsOnlyFoodAlert) {
			info = app.getString(R.string.printing_print_epos_canceled) + " " + orderItemInfo;
		} else if (mainItem.isActive()) {
			if (!printModifyStatuses) {
				info = orderItemInfo.toString();
				lineWidth = reprintLineWidth;
			}
		} else {
			if (!printModifyStatuses) {
				info = app.getString(R.string.printing_print_epos_canceled) + " " + orderItemInfo;
			}
		}

		// The item note is added only for active items that already have text to print.
		Note note = order.getOrderItemNote(mainItem);
		if (note != null && mainItem.isActive() && info != null) {
			info = info + String.format(locale, "    %s\n", note.getFormatedTextToPrint());
		}
		if (info != null) {
			// Each chunk becomes its own form line, using the width chosen above and the
			// large-font flag.
			List<String> localInfo = PBLStringUtils.splitStringByNumbers(info, charsPerLine);
			for (String line : localInfo) {
				commands.add(new PosnetSuperFormLine(printer, lineWidth, line, type, largeFont));
			}
		}
	}

	@Override
	public String initMessage() {
		// Width changes are made before any line is created, so every header and item line uses
		// the reduced values.
		if ((printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) && printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			headerLineWidth = 183;
			itemLineWidth = 183;
			reprintLineWidth = 183;
			charsPerLine = 28;
		}
		
		// The heading uses the generic kitchen label when no place type is set; otherwise it uses
		// the place type's label upper-cased in the device locale.
		String placeTypeName = placeType == null ? app.getResources().getString(R.string.printer_group_kitchen_print) : app.getResources().getString(placeType.toStringId()).toUpperCase(Locale.getDefault());
		int width = headerLineWidth;
		commands = new LinkedList();

		// The status check is always the first command sent.
		commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

		// Only POSNET and POSNET_ONLINE get the transaction cancel and form start. POSNET_P skips
		// both and instead ends with three blank lines rather than a form end.
		if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
			commands.add(new PosnetTransactionCancelCommand(printer, type));
		}
		if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
			commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
		}
		// The heading is padded with spaces to center it within charsPerLine at the reprint width.
		commands.add(new PosnetSuperFormLine(printer, reprintLineWidth, PosnetAbstractCommand.addSpacesAroundStrings("- " + placeTypeName + " -", charsPerLine, reprintLineWidth), type));
		commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
		if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
			commands.add(new PosnetSuperFormLine(printer, headerLineWidth, app.getString(R.string.printer_settings_printer_name), printer.getPrinterName(), type));
		}
		commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_date), PBLUtils.formatDateTime(order.getUpdatedAt()), type));
		String transactionId;
		// Both branches compute the same transaction id. A no-order prints it as the terminal line
		// plus a kitchen label, while a real order adds the short order number (when above -1),
		// the pager, the cashier (or the empty label) and the order type.
		if (order.isNoOrder()) {
			transactionId = PBLPrinterUtils.getResetTransactionId(order, printer);
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.settings_printers_app_terminal), transactionId, type));
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.order_history_print_kitchen).toUpperCase(), type));
		} else {
			transactionId = PBLPrinterUtils.getResetTransactionId(order, printer);
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_transaction_epos_id), transactionId, type));
			if (order.getSecondaryOrderNo() > -1) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_short_order_no), String.valueOf(order.getSecondaryOrderNo()), type));
			}
			if (order.hasPagerNo()) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_short_pager_no), String.valueOf(order.getPagerNo()), type));
			}
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_cashier), order.getUser() == null ? app.getString(R.string.clients_data_empty) : PBLUtils.getUserFullName(order.getUser()), type));
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_type), PBLStringUtils.getTargetStringForPrinters(locale, order, app), type));
		}

		// With a client to print, its info and address are shown; otherwise only the sanitized
		// info of the order client is printed.
		OrderClient printClient = order.getClientToPrint();
		if (printClient != null) {
			String fullClientData = PBLUtils.getSanitizedClientInfo(printClient, app);
			if (fullClientData != null) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_buyer), fullClientData, type));
			}
			String address = printClient.getSanitizedStreetAndCity();
			if (address != null) {
				String rest;
				// Addresses longer than 20 characters put the first 20 on the labelled line and
				// wrap the rest. For example, a 45-character address gives 20 characters, then one
				// 25-character line at 38 characters per line.
				if (address.length() > 20) {
					rest = address.substring(0, 20);
					commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_address), rest, type));
					rest = address.substring(20);
					List<String> better = PBLStringUtils.splitStringByNumbers(rest, charsPerLine);
					for (String part : better) {
						commands.add(new PosnetSuperFormLine(printer, reprintLineWidth, part, type));
					}
				} else {
					commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_address), address, type));
				}
			}
		} else {
			String clientData = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
			if (clientData != null) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_buyer), clientData, type));
			}
		}

		// Prediction lines need both the predicted time and the kitchen start time. asap prints
		// only its label, and other types print nothing.
		if (order.getPredictedAt() != null && order.getKitchenStartedAt() != null) {
			if (PredictionType.countdown == order.getPredictionType()) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_prediction_type_countdown), type));
				commands.add(new PosnetSuperFormLine(printer, reprintLineWidth, PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType()), type));
			} else if (PredictionType.fixed == order.getPredictionType()) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_prediction_type_fixed), type));
				commands.add(new PosnetSuperFormLine(printer, reprintLineWidth, PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType()), type));
			} else if (PredictionType.asap == order.getPredictionType()) {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_predicted_fast), type));
			}
		}
		Note orderNote = order.getOrderNote();
		if (orderNote != null) {
			String comment = orderNote.getFormatedTextToPrint();
			// Uses the same 20-character split as the address: the head goes beside the label and
			// the tail wraps at charsPerLine.
			if (comment.length() > 20) {
				String lineToPrint = comment.substring(0, 20);
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_comments), lineToPrint, type));
				String rest = comment.substring(20);
				List<String> better = PBLStringUtils.splitStringByNumbers(rest, charsPerLine);
				for (String line : better) {
					commands.add(new PosnetSuperFormLine(printer, reprintLineWidth, line, type));
				}
			} else {
				commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.printing_print_epos_comments), orderNote.getFormatedTextToPrint(), type));
			}
		}
		if (order.getGuestsNumber() > 1) {
			commands.add(new PosnetSuperFormLine(printer, width, app.getString(R.string.guest_count, order.getGuestsNumber()), type));
		}
		commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
		// TreeMap sorts groups by ascending serving order, and each group keeps the order of
		// `items`.
		Map<Integer, List<OrderItem>> orderItems = new TreeMap<Integer, List<OrderItem>>();
		List<OrderItem> group;
		for (OrderItem oi : items) {
			group = orderItems.get(oi.getServingOrder());
			if (group == null) {
				group = new LinkedList<OrderItem>();
				orderItems.put(oi.getServingOrder(), group);
			}
			group.add(oi);
		}

		if (printer.supportsMode(Mode.LINES)) {
			commands.add(new PosnetSuperFormLine(printer, width, "-----------", type));
		}
		// Dish-number separators like "----[ 2 ]----" appear only when the order has more than one
		// serving order for the kitchen.
		boolean printDishNumber = order.hasDifferentServedOrdersForKitchen();
		boolean hasDifferentGuestNo = order.hasDifferentGuestNo();
		for (Integer orderIter : orderItems.keySet()) {
			List<OrderItem> items = orderItems.get(orderIter);
			if (items != null) {
				if (printDishNumber) {
					commands.add(new PosnetSuperFormLine(printer, width, String.format(locale, "----[ %d ]----", orderIter), type));
				}
					
				for (OrderItem oi : items) {
					// A set prints its name line, then only those members present in the field
					// items, as indented sub-items. Non-set items that have a parent are never
					// printed at the top level.
					if (oi.isSet()) {
						commands.add(new PosnetSuperFormLine(printer, itemLineWidth, PBLPrinterUtils.getOrderItemString(oi, false, app, type) + "\n", type, largeFont));
						for (OrderItem setItem : oi.getSetMembers()) {
							if (this.items.contains(setItem)) {
								addItemLines(setItem, true, hasDifferentGuestNo);
							}
						}
						if (printer.supportsMode(Mode.LINES)) {
							commands.add(new PosnetSuperFormLine(printer, width, "   --------", type));
						}
					} else if (oi.getOrderItemParent() == null) {
						addItemLines(oi, false, hasDifferentGuestNo);
						if (printer.supportsMode(Mode.LINES)) {
							commands.add(new PosnetSuperFormLine(printer, width, "   --------", type));
						}
					}
				}
			}
		}
		
		commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
		if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
			commands.add(new PosnetSuperFormEndLine(printer));
		} else if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
			commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
			commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
			commands.add(new PosnetSuperFormLine(printer, width, "\n", type));
		}

		// Sent last with the field item list, after addItemLines has filled itemKitchenStatuses
		// for every printed item.
		commands.add(new PosnetAppKitchenConfirmPrint(printer, order, items, type, itemKitchenStatuses));
		return null;
	}
}
