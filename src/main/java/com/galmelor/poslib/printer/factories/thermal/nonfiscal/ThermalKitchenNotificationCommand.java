/*
 * Builds the transaction that prints a kitchen ticket for a chosen set of order items. It first
 * adds a centred title and order details: printer name, date, ids, cashier, target, buyer,
 * recipient address, prediction, note and guests. It then adds the items, grouped and sorted by
 * serving order, with sets followed by their members. appendOrderItem formats each item and picks
 * a prefix from the item's kitchen statuses. It also records those statuses in kitchenStatusMap,
 * which is handed to the final confirmation command. initMessage may change formNumber first, and
 * addSpacesAroundStrings depends on that value, so the title is centred only after the switch.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppKitchenConfirmPrint;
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

public class ThermalKitchenNotificationCommand {

	/**
	 * Form ids passed to every command; initMessage swaps them for the old non-fiscal format.
	 */
	public int formNumber = 42;
	public int formHeader = 0;
	public int formLine = 69;
	/**
	 * Width used to centre the title and to split the address, note and item text into printed
	 * lines.
	 */
	public int maxLength = 31;
	public Printer printer;
	public Order order;
	public List<OrderItem> orderItems;
	/**
	 * Filled by appendOrderItem with each appended item's status set and passed to the
	 * confirmation command, so it holds only items that went through appendOrderItem.
	 */
	public Map<OrderItem, Set<String>> kitchenStatusMap = new HashMap<OrderItem, Set<String>>();
	/**
	 * Items already sent to the kitchen; an active item missing from this list gets the "added"
	 * prefix unless an earlier branch in appendOrderItem matches.
	 */
	public List<OrderItem> kitchenNotifiedItems;
	public OrderPrintType type;
	public PlaceType placeType;
	public POSlibApp context;
	/**
	 * When true, active items print without a prefix unless they carry reprint or a takeout
	 * progress status.
	 */
	public boolean isNew;
	/**
	 * Fixed locale for the String.format calls that build item lines, so number formatting does
	 * not follow the device locale.
	 */
	public final Locale LOCALE = Locale.US;

	/**
	 * Read from the printer's modes in the constructor; when true, items with no kitchen status
	 * that reach the last two branches of appendOrderItem print nothing.
	 */
	public boolean printModifyStatuses = false;

	public ThermalKitchenNotificationCommand(Printer printer, Order order, List<OrderItem> orderItems,
			List<OrderItem> kitchenNotifiedItems, PlaceType placeType, POSlibApp context, boolean isNew) {
		this.printer = printer;
		this.order = order;
		this.orderItems = orderItems;
		this.kitchenNotifiedItems = kitchenNotifiedItems;
		this.type = OrderPrintType.kitchen_notification;
		this.placeType = placeType;
		this.context = context;
		this.isNew = isNew;
		this.printModifyStatuses = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
	}

	public Transaction initMessage() {
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			formNumber = 22;
			formHeader = 2;
			formLine = 14;
		}

		String typeName;
		// Without a place type a generic kitchen caption is used; otherwise the place type name is
		// upper-cased in the default locale.
		if (placeType == null) {
			typeName = context.getResources().getString(R.string.printer_group_kitchen_print);
		} else {
			typeName = context.getResources().getString(placeType.toStringId()).toUpperCase(Locale.getDefault());
		}
		// For example, typeName "BAR" gives "- BAR -", 7 characters, which is then padded against
		// maxLength 31.
		String target = addSpacesAroundStrings("- " + typeName + " -", maxLength);

		List<AbstractCommand> commands = new LinkedList<>();
		// The totalizer status command comes first, as in the other forms in this package.
		commands.add(new NovitusStatusTotalizersCommand(printer, order));

		// Header
		commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, order, type));

		// Title
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, target));
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// The printer name line appears only when the name is non-empty and the printer supports
		// the NAME mode.
		if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME))
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.printer_settings_printer_name) + " " + printer.getPrinterName()));
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
				.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt())));
		// Orders flagged as no-order show a terminal label with the reset transaction id and a
		// kitchen caption; the other orders get the fuller block of ids, cashier and target type.
		if (order.isNoOrder()) {
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.settings_printers_app_terminal)
					+ " "
					+ PBLPrinterUtils.getResetTransactionId(order, printer)));
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.order_history_print_kitchen).toUpperCase()));
		} else {
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.printing_print_transaction_epos_id)
					+ " "
					+ PBLPrinterUtils.getResetTransactionId(order, printer)));
			// Negative values mean there is no secondary order number, so the line is skipped.
			if (order.getSecondaryOrderNo() > -1)
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_short_order_no) + " " + order.getSecondaryOrderNo()));
			if (order.hasPagerNo())
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo()));
			AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.printing_print_epos_cashier) + ":");
			commands.add(command);
			// Falls back to the empty-data text when the order has no user.
			String text = order.getUser() == null ? context.getString(R.string.clients_data_empty) : PBLUtils
					.getUserFullName(order.getUser());
			command = new ThermalFormLineCommand(printer, formNumber, formLine, type, text);
			commands.add(command);
			text = PBLStringUtils.getTargetStringForPrinters(LOCALE, order, context);
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.printing_print_epos_type) + ": " + text));
		}

		// Order client
		String clientData = PBLUtils.getClientInfo(order.getOrderClient(), context);
		// A null client info string skips the whole buyer block.
		if (clientData != null) {
			AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, context
					.getString(R.string.printing_print_epos_buyer) + ":");
			commands.add(command);
			command = new ThermalFormLineCommand(printer, formNumber, formLine, type, clientData);
			commands.add(command);
		}

		OrderClient orderClient = order.getOrderRecipient();
		if (orderClient != null) {
			String addressAndCity = orderClient.getStreetAndCity();
			if (addressAndCity != null) {
				// Long addresses keep the first 20 characters on the labelled line and split the
				// rest by maxLength; a 50-character address gives the label plus 20 characters,
				// then the remaining 30 characters split on their own.
				if (addressAndCity.length() > 20) {
					String strAdd = context.getString(R.string.printing_print_epos_address) + ": "
							+ addressAndCity.substring(0, 20);
					ThermalFormLineCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type,
							strAdd);
					commands.add(command);

					List<String> addressLineList = PBLStringUtils.splitStringByNumbers(
							addressAndCity.substring(20), maxLength);
					for (String line : addressLineList) {
						command = new ThermalFormLineCommand(printer, formNumber, formLine, type, line);
						commands.add(command);
					}
				} else {
					String strAdd = context.getString(R.string.printing_print_epos_address) + ": " + addressAndCity;
					ThermalFormLineCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type,
							strAdd);
					commands.add(command);
				}
			}
		}

		// The prediction block needs both the predicted and the kitchen start times; countdown and
		// fixed print a caption and a computed date, asap prints one line, and any other type
		// prints nothing.
		if (order.getPredictedAt() != null && order.getKitchenStartedAt() != null) {
			if (PredictionType.countdown == order.getPredictionType()) {
				AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_epos_prediction_type_countdown) + ":");
				commands.add(command);
				String date = PBLStringUtils.getPredictedDateForKitchen(context, order.getPredictedAt(),
						order.getKitchenStartedAt(), order.getPredictionType());
				command = new ThermalFormLineCommand(printer, formNumber, formLine, type, date);
				commands.add(command);
			} else if (PredictionType.fixed == order.getPredictionType()) {
				AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_epos_prediction_type_fixed) + ":");
				commands.add(command);
				String date = PBLStringUtils.getPredictedDateForKitchen(context, order.getPredictedAt(),
						order.getKitchenStartedAt(), order.getPredictionType());
				command = new ThermalFormLineCommand(printer, formNumber, formLine, type, date);
				commands.add(command);
			} else if (PredictionType.asap == order.getPredictionType()) {
				AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_predicted_fast));
				commands.add(command);
			}
		}

		// Order note
		Note note = order.getOrderNote();
		if (note != null) {
			String comment = context.getString(R.string.printing_print_epos_comments) + ": " + note.getText();
			// The note text is dereferenced here, so a note with null text would fail; it uses the
			// same 20-character split as the address.
			if (note.getText().length() > 20) {
				String firstString = note.getText().substring(0, 20);
				String lastString = note.getText().substring(20);

				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, context
						.getString(R.string.printing_print_epos_comments) + ": " + firstString));

				List<String> notesLineList = PBLStringUtils.splitStringByNumbers(lastString, maxLength);
				for (String tmpLine : notesLineList)
					commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, tmpLine));
			} else
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, comment));
		}

		// The guest count is printed only for more than one guest.
		if (order.getGuestsNumber() > 1) {
			String quantityStr = context.getString(R.string.guest_count, order.getGuestsNumber());
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, quantityStr));
		}

		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// A TreeMap keyed by serving order makes the groups come out in ascending order, and the
		// LinkedList keeps the input order within each group.
		Map<Integer, List<OrderItem>> itemsByServingOrder = new TreeMap<Integer, List<OrderItem>>();

		for (OrderItem orderItem : orderItems) {
			int servingOrder = orderItem.getServingOrder();
			List<OrderItem> servingItems = itemsByServingOrder.get(servingOrder);

			if (servingItems == null) {
				servingItems = new LinkedList<OrderItem>();
				itemsByServingOrder.put(servingOrder, servingItems);
			}

			servingItems.add(orderItem);
		}

		if (printer.supportsMode(Mode.LINES))
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, "-------------"));

		// Serving-order headers such as "----[ 2 ]----" are added only when the order has items
		// with different serving orders for the kitchen.
		boolean byServingOrder = order.hasDifferentServedOrdersForKitchen();

		for (Integer servingOrder : itemsByServingOrder.keySet()) {
			List<OrderItem> items = itemsByServingOrder.get(servingOrder);

			if (items != null) {

				if (byServingOrder) {
					target = String.format(Locale.US, "----[ %d ]----", servingOrder);
					commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, target));
				}

				for (OrderItem item : items) {
					// A set prints its own line, then only those members that are also in
					// orderItems, each marked as a set member.
					if (item.isSet()) {
						String string = PBLPrinterUtils.getOrderItemString(item, false, context, type) + "\n";
						AbstractCommand command = new ThermalFormLineCommand(printer, formNumber, formLine, type, string);
						commands.add(command);

						for (OrderItem setItem : item.getSetMembers()) {
							if (orderItems.contains(setItem)) {
								appendOrderItem(setItem, commands, true);
							}
						}
						if (printer.supportsMode(Mode.LINES))
							commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, "   ----------"));
					} else if (item.getOrderItemParent() == null) {
						appendOrderItem(item, commands, false);
						if (printer.supportsMode(Mode.LINES))
							commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, "   ----------"));
					}
				}
			}
		}

		// The closing commands are built after the item loop, so kitchenStatusMap already holds
		// every appended item when it is passed on.
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		commands.add(new ThermalEndFormCommand(printer, formNumber, type, AlertType.nonFiscalizationAlert));
		commands.add(new ThermalAppKitchenConfirmPrint(printer, order, orderItems, type, kitchenStatusMap));
		return new Transaction(commands);
	}

	// TODO A better algorithm need to be implemented
	public final String addSpacesAroundStrings(final String string, int length) {
		// For formNumber 42 the text comes first and the spaces follow it; for other forms the
		// spaces come first, so the text is shifted right.
		StringBuilder result = new StringBuilder();
		if (formNumber == 42) {

			result.append(string);
			// Example with "- BAR -" (7 characters) and length 31: 7+9=16 ≤ 31 adds 9 spaces, then
			// (31-7)/2 = 12 more, giving 21 trailing spaces.
			if (string.length() + 9 <= length) {
				result.append("         ");
			}

			int sourceLength = string.length();
			int spaceCount = (length - sourceLength) / 2;

			for (int i = 0; i < spaceCount; i++) {
				result.append(" ");
			}

		} else {
			int sourceLength = string.length();
			// Six columns are taken off the width before halving; for "- BAR -" that is (31-6-7)/2
			// = 9 leading spaces.
			int spaceCount = (length - 6 - sourceLength) / 2;

			for (int i = 0; i < spaceCount; i++) {
				result.append(" ");
			}
			result.append(string);
		}
		return result.toString();
	}

	/**
	 * Builds the full text of one item, records its kitchen statuses, chooses a status prefix, and
	 * appends one line command per non-empty piece after splitting by maxLength.
	 */
	public final void appendOrderItem(OrderItem orderItem, List<AbstractCommand> commands, boolean isSet) {
		StringBuilder builder = new StringBuilder((isSet ? "  * " : "")
				+ PBLPrinterUtils.getOrderItemString(orderItem, false, context, type) + '\n');

		if (orderItem.isMixedPizza()) {
			for (OrderItem mixedPizzaItem : orderItem.getActiveSetMembers()) {

				// Only parts for this printer's place type, or all when no place type is set
				if (mixedPizzaItem.getPlaceType() == placeType || placeType == null) {

					String itemDescription = PBLPrinterUtils.getItemDescription(context, mixedPizzaItem, printer);

					if (itemDescription.length() > 0) {
						builder.append(String.format(LOCALE, "  * %s:\n%s", mixedPizzaItem.getItemName(), itemDescription));
					} else {
						builder.append(String.format(LOCALE, "  * %s\n", mixedPizzaItem.getItemName()));
					}
				}
			}

			// For mixed pizzas the portions line needs more than one slice and not exactly 8.
			if ((orderItem.getPizzaSlices() > 1) && (orderItem.getPizzaSlices() != 8)) {
				String portionsStr = context.getString(R.string.printer_kitchen_portions);
				builder.append(String.format(LOCALE, "    %s: %d\n", portionsStr, orderItem.getPizzaSlices()));
			}
		} else {
			builder.append(PBLPrinterUtils.getItemDescription(context, orderItem, printer));

			// For other items, 8 slices are suppressed only when the item is a pizza; a non-pizza
			// item with 8 slices still prints "portions: 8".
			if (orderItem.getPizzaSlices() > 1 && (orderItem.getPizzaSlices() != 8 || !orderItem.isPizza())) {
				String portionsStr = context.getString(R.string.printer_kitchen_portions);
				builder.append(String.format(LOCALE, "    %s: %d\n", portionsStr, orderItem.getPizzaSlices()));
			}

		}

		if (orderItem.getPlatesCount() > 1) {
			builder.append(String.format(LOCALE, "    %s: %d\n",
					context.getString(R.string.printer_kitchen_plates), orderItem.getPlatesCount()));
		}

		Note note = order.getOrderItemNote(orderItem);

		// Item notes are printed only for active items.
		if (note != null && orderItem.isActive()) {
			builder.append(String.format(LOCALE, "    %s\n", note.getText()));
		}

		Set<String> kitchenStatuses = orderItem.getKitchenStatus(printer);
		// The map stores this same set object, so removing food_alert below also changes the entry
		// the confirmation command receives.
		kitchenStatusMap.put(orderItem, kitchenStatuses);
		// With CALL_ORDER, food_alert is dropped, so the "call" branch cannot match and food_alert
		// alone no longer counts as a status.
		if(printer.supportsMode(Mode.CALL_ORDER)) {
			kitchenStatuses.remove(KitchenStatus.food_alert.name());
		}
		boolean isStatusesExist = !kitchenStatuses.isEmpty();
		String target = null;

		// The first matching branch wins, so the order of checks decides the prefix; for example,
		// an active reprint item prints plain even if it was never notified.
		if (orderItem.isActive() && kitchenStatuses.contains(KitchenStatus.reprint.name())) {
			target = builder.toString();
        } else if (orderItem.isActive() && (ProgressStatus.on_the_way.equals(orderItem.getProgressStatus())
                || ProgressStatus.completed.equals(orderItem.getProgressStatus())
                || ProgressStatus.taken.equals(orderItem.getProgressStatus()))) {
            target = context.getString(R.string.printing_print_epos_takeout) + " " + builder;
		} else if(orderItem.isActive() && isNew) {
			target = builder.toString();
		} else if (orderItem.isActive() && !kitchenNotifiedItems.contains(orderItem)) {
			target = context.getString(R.string.printing_print_epos_added) + " " + builder;
		} else if (placeType != null && kitchenStatuses.contains(placeType.toString())) {
			target = context.getString(R.string.printing_print_epos_canceled) + " " + builder;
		} else if (orderItem.isActive() && kitchenStatuses.contains(KitchenStatus.food_alert.toString())) {
			target = context.getString(R.string.printing_print_epos_call) + " " + builder;
		} else if(orderItem.isActive() && kitchenStatuses.contains(KitchenStatus.remove.toString())) {
			target = context.getString(R.string.printing_print_epos_canceled) + " " + builder;
		} else if (orderItem.isActive() && isStatusesExist) {
			// Any remaining status on an active item gives the "updated" prefix, with the status
			// description on an indented line below.
			target = context.getString(R.string.printing_print_epos_updated) + " " + builder;

			String statusDescription = KitchenStatus.getDescription(context, orderItem, kitchenStatuses);

			if (!TextUtils.isEmpty(statusDescription)) {
				target += "\n  " + statusDescription;
			}
		} else if (!orderItem.isActive() && isStatusesExist) {
			target = context.getString(R.string.printing_print_epos_canceled) + " " + builder;
		} else if (orderItem.isActive()) {
			if (!printModifyStatuses) {
				target = builder.toString();
			}
		} else {
			if (!printModifyStatuses) {
				target = context.getString(R.string.printing_print_epos_canceled) + " " + builder;
			}
		}

		// A null target leaves the item off the ticket, although its statuses are already recorded
		// in kitchenStatusMap.
		if (target != null) {
			List<String> lineList = PBLStringUtils.splitStringByNumbers(target, maxLength);

			for (String line : lineList) {
				// Empty pieces are dropped here, unlike the kekemeke form, which prints them as
				// blank lines.
				if (!TextUtils.isEmpty(line)) {
					ThermalFormLineCommand command = new ThermalFormLineCommand(printer, formNumber, formLine,
							type, line);
					commands.add(command);
				}
			}
		}
	}

}
