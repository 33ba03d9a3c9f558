/*
 * Builds the printer transaction for a kitchen notice that an order's items are done: initMessage
 * picks the layout, then queues a totalizers status command, a non-fiscal form with header lines,
 * item lines grouped by serving order, and closing commands. Item text comes from addItemLines,
 * which appends wrapped form lines to the list it is given. The layout fields lineWidth,
 * formOffset, lineOffset and wrapWidth are shared mutable state. initMessage may narrow them
 * before any command is built, and addItemLines reads them too, so calling addItemLines on its own
 * uses whatever values are current.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The class responsible for writing to the kitchen printer for notifying the completed status of
 * order items.
 */
public class NovitusCompletedNotificationCommand {

    /**
     * The locale for string formatting.
     */
    public final Locale locale = Locale.ENGLISH;

    /**
     * The line width used for printing.
     */
    public int lineWidth = 200;

    /**
     * The offset used for printing when starting a form.
     */
    public int formOffset = 0;

    /**
     * The offset used for printing a line.
     */
    public int lineOffset = 0;

    /**
     * The max number of characters that can be fit on one line.
     */
    public int wrapWidth = 38;

    /**
     * The order that will be printed.
     */
    public final Order order;

    /**
     * The printer that the transaction is designed for.
     */
    public final Printer printer;

    /**
     * The type of the print.
     */
    public final OrderPrintType printType = OrderPrintType.completed;

    /**
     * Supplies the string resources used for every label and the current location used for the
     * multiple-guests module check.
     */
    public final POSlibApp app;

    /**
     * Create new class for writing to the kitchen printer.
     *
     * @param printer The printer which the message should be printed on.
     * @param order   The order for which notification of ready status should be sent.
     */
    public NovitusCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
        this.printer = printer;
        this.order = order;
        this.app = app;
    }

    /**
     * Adds item lines and descriptions.
     *
     * @param item  order item or set member.
     * @param lines Printer lines list.
     */
    public final void addItemLines(OrderItem item, List<AbstractCommand> lines) {
        // The item header ends with a newline so that descriptions, portions, plates and notes
        // appended below start on their own lines.
        StringBuilder itemString = new StringBuilder(PBLPrinterUtils.getOrderItemString(item, false, app, printType) + "\n");
        // Mixed pizzas and sets list their active members with each member's own description. Any
        // other item prints only its own description.
        if (item.isMixedPizza() || item.isSet()) {
            for (OrderItem setMember : item.getActiveSetMembers()) {
                // Members whose place type is none are left off the notice entirely.
                if (setMember.getPlaceType() == PlaceType.none) {
                    continue;
                }
                String itemDescription = PBLPrinterUtils.getItemDescription(app, setMember, printer);
                // With a description, the member name ends in a colon and the description is
                // appended directly after the newline, with no newline added after it. Without
                // one, the member line is closed with a newline.
                if (itemDescription.length() > 0) {
                    itemString.append(String.format(locale, "  * %s:\n%s", setMember.getItemName(), itemDescription));
                } else {
                    itemString.append(String.format(locale, "  * %s\n", setMember.getItemName()));
                }
            }
            // For sets and mixed pizzas, 8 slices is never printed: 4 slices prints the portions
            // line, while 8 or 1 prints nothing. Note the three-space indent here against four in
            // the other branch.
            if (item.getPizzaSlices() > 1 && item.getPizzaSlices() != 8) {
                itemString.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }
            if (item.getPlatesCount() > 1) {
                itemString.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
            // The guest number is shown only when the multiple-guests module is enabled and the
            // order's items carry differing guest numbers.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation()) && order.hasDifferentGuestNo()) {
                itemString.append(String.format(locale, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), item.getGuestNo()));
            }
        } else {
            itemString.append(PBLPrinterUtils.getItemDescription(app, item, printer));
            // Unlike the set branch, 8 slices is suppressed only for pizzas. A non-pizza item with
            // 8 slices still prints "portions: 8".
            if (item.getPizzaSlices() > 1 && !(item.getPizzaSlices() == 8 && item.isPizza())) {
                itemString.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }
            if (item.getPlatesCount() > 1) {
                itemString.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation()) && order.hasDifferentGuestNo()) {
                itemString.append(String.format(locale, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), item.getGuestNo()));
            }
        }
        // The item note is looked up for every item but appended only for active items.
        Note orderItemNote = order.getOrderItemNote(item);
        if (orderItemNote != null && item.isActive()) {
            itemString.append(String.format(locale, "    %s\n", orderItemNote.getFormatedTextToPrint()));
        }
        String finalString = null;
        // Active items that are on the way, completed or taken get a prefix. Other active items
        // print unprefixed. Inactive items leave finalString null and add no lines.
        if (item.isActive() && (ProgressStatus.on_the_way == item.getProgressStatus() || ProgressStatus.completed == item.getProgressStatus() || ProgressStatus.taken == item.getProgressStatus())) {
            if (item.getCompletedAt() != null && item.getKitchenNotifiedAt() != null) {
                // The minute difference is truncated. For example, 90 seconds between notification
                // and completion gives 1, and 30 seconds gives 0, printed as "< 1". Only values
                // above 1440 become "24h+", so exactly 1440 prints as a number. These strings use
                // the default locale, not the locale field.
                long diff = TimeUnit.MILLISECONDS.toMinutes(item.getCompletedAt().getTime() - item.getKitchenNotifiedAt().getTime());
                if (diff == 0) {
                    finalString = String.format(Locale.getDefault(), "%s %s %s: %s", app.getString(R.string.printing_print_epos_time), "< 1", app.getString(R.string.printer_minutes), itemString);
                } else if (diff > 24 * 60) {
                    finalString = String.format(Locale.getDefault(), "%s %s: %s", app.getString(R.string.printing_print_epos_time), "24h+", itemString);
                } else {
                    finalString = String.format(Locale.getDefault(), "%s %d %s: %s", app.getString(R.string.printing_print_epos_time), diff, app.getString(R.string.printer_minutes), itemString);
                }
            } else {
                // If either timestamp is missing, the takeout label replaces the elapsed-time
                // prefix.
                finalString = app.getString(R.string.printing_print_epos_takeout) + " " + itemString;
            }
        } else if (item.isActive()) {
            finalString = itemString.toString();
        }
        if (finalString != null) {
            // The whole block, header and description lines included, is split into chunks of
            // wrapWidth characters (38 by default, 31 in the narrow layout). Each chunk becomes
            // one form line.
            List<String> lineSplit = PBLStringUtils.splitStringByNumbers(finalString, wrapWidth);
            for (String itemLine : lineSplit) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, itemLine));
            }
        }
    }

    /**
     * Creates new notification.
     *
     * @return The transaction with necessary commands.
     */
    public Transaction initMessage() {
        // The old non-fiscal format and thermal printers get the narrow layout. This must run
        // before any command is built, because each command receives the widths and offsets at
        // construction. The change stays on the fields, so later calls keep the narrow values.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            formOffset = 2;
            lineOffset = 14;
            wrapWidth = 31;
        }
        // The takeout label doubles as the form title, framed as "- label -" and padded with
        // spaces to wrapWidth.
        String appendTake = app.getResources().getString(R.string.printing_print_epos_takeout);
        List<AbstractCommand> lines = new LinkedList<>();
        // The totalizers status command is queued ahead of the form start.
        lines.add(new NovitusStatusTotalizersCommand(printer, order));
        lines.add(new NovitusStartFormCommand(printer, lineWidth, formOffset, order, printType));
        String title = "- " + appendTake + " -";
        lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, PBLStringUtils.addSpacesAroundStrings(title, wrapWidth, true)));
        lines.add(new NovitusEmptyLineFormCommand(printer, lineWidth, printType));
        // The printer name line needs both a non-empty name and support for the NAME mode.
        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printer_settings_printer_name) + " " + printer.getPrinterName()));
        }
        lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt())));
        lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)));
        // A secondary order number of -1 or lower is treated as absent.
        if (order.getSecondaryOrderNo() > -1) {
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_short_order_no) + " " + order.getSecondaryOrderNo()));
        }
        if (order.hasPagerNo()) {
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo()));
        }
        lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.order_history_print_kitchen).toUpperCase()));
        // order client as a print destination
        OrderClient client = order.getClientToPrint();
        // With a print-destination client, this prints the buyer info, the target and the
        // street/city address when present. Otherwise it falls back to the order's own client for
        // buyer info and target only, with no address line.
        if (client != null) {
            String clientSanitized = PBLUtils.getSanitizedClientInfo(client, app);
            // When sanitizing yields null, the buyer label and the info line are both skipped, but
            // the type line still follows.
            if (clientSanitized != null) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_buyer) + ":"));
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, clientSanitized));
            }
            // order and client target
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(locale, order, app)));
            // client address if specified
            String clientAddress = client.getSanitizedStreetAndCity();
            if (clientAddress != null) {
                String addressString = app.getString(R.string.printing_print_epos_address) + ": " + clientAddress;
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, addressString));
            }
        } else {
            // order client
            String clientSanitized = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
            if (clientSanitized != null) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_buyer) + ":"));
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, clientSanitized));
            }
            // order target
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(locale, order, app)));
        }
        Note orderNote = order.getOrderNote();
        if (orderNote != null) {
            String noteString = orderNote.getFormatedTextToPrint();
            // Notes over 20 characters keep their first 20 on the comments line, and the rest is
            // wrapped at wrapWidth. For example, a 50-character note gives 20 characters there and
            // one 30-character continuation line.
            if (noteString.length() > 20) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_comments) + ": " + noteString.substring(0, 20)));
                List<String> lineSplit = PBLStringUtils.splitStringByNumbers(noteString.substring(20), wrapWidth);
                for (String itemLine : lineSplit) {
                    // Continuation lines of the note are built with this command's print type.
                    lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, itemLine));
                }
            } else {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.printing_print_epos_comments) + ": " + orderNote.getFormatedTextToPrint()));
            }
        }
        // add guests number line
        if (order.getGuestsNumber() > 1) {
            // The guest count line appears only for two or more guests.
            lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, app.getString(R.string.guest_count, order.getGuestsNumber())));
        }
        lines.add(new NovitusEmptyLineFormCommand(printer, lineWidth, printType));
        // group items by serving order
        Map<Integer, List<OrderItem>> sortedItems = new TreeMap<>();
        // Items with their own place type are grouped by serving order. An item with place type
        // none is included only if one of its iterated set members has a place type. Even then the
        // parent item is added, once, because of the break, and under the parent's serving order.
        for (OrderItem item : order.getOrderItems(true)) {
            if (item.getPlaceType() != PlaceType.none) {
                List<OrderItem> orderItems = sortedItems.get(item.getServingOrder());
                if (orderItems == null) {
                    orderItems = new LinkedList<>();
                    sortedItems.put(item.getServingOrder(), orderItems);
                }
                orderItems.add(item);
            } else {
                for (OrderItem setItem : item.getSetMembersToIterate()) {
                    if (PlaceType.none != setItem.getPlaceType()) {
                        List<OrderItem> orderItems = sortedItems.get(item.getServingOrder());
                        if (orderItems == null) {
                            orderItems = new LinkedList<>();
                            sortedItems.put(item.getServingOrder(), orderItems);
                        }
                        orderItems.add(item);
                        break;
                    }
                }
            }
        }
        // With a single group, a heading is printed only when its serving order exceeds 1. All
        // items in order 1 print no heading, while all in order 3 print "----[ 3 ]----". With
        // several groups, every group gets a heading. With no items, nothing is printed between
        // the blank lines.
        if (sortedItems.size() == 1) {
            // The initial 1 is always overwritten, since the loop runs exactly once over the
            // single key.
            int servingOrder = 1;
            for (Integer servingOrderNumber : sortedItems.keySet()) {
                servingOrder = servingOrderNumber;
            }
            if (servingOrder > 1) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, String.format(locale, "----[ %d ]----", servingOrder)));
            }
            for (OrderItem item : sortedItems.get(servingOrder)) {
                addItemLines(item, lines);
            }
        } else {
            for (Integer servingOrder : sortedItems.keySet()) {
                lines.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, printType, String.format(locale, "----[ %d ]----", servingOrder)));
                for (OrderItem item : sortedItems.get(servingOrder)) {
                    addItemLines(item, lines);
                }
            }
        }
        // The form closes with a blank line and an end-form command that carries the non-fiscal
        // alert. The app print confirmation comes last, and the transaction runs the commands in
        // list order.
        lines.add(new NovitusEmptyLineFormCommand(printer, lineWidth, printType));
        lines.add(new NovitusEndFormCommand(printer, lineWidth, printType, AlertType.nonFiscalizationAlert));
        lines.add(new NovitusAppConfirmPrint(printer, order, printType));
        return new Transaction(lines);
    }
}
