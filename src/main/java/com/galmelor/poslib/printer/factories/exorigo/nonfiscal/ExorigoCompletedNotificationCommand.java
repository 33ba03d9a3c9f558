/*
 * Builds the non-fiscal completion printout for one order on an Exorigo printer as a single
 * Transaction of printer commands. initMessage queues a status command and a start command, then
 * header lines (printer name, date, transaction id, order and pager numbers, client, note,
 * guests), then the order's items grouped by serving order, and closes with end and app-confirm
 * commands. addItemLines turns one item into text, with set members, portions, plates, guest
 * number and note, and adds a preparation-time prefix for finished items before wrapping it to
 * lineWidth. Every command shares the startCode, lineCode and printType fields, so changing one
 * affects the whole printout.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class ExorigoCompletedNotificationCommand {

    /**
     * Used for the serving-group headers and item detail formats; the time prefix in addItemLines
     * uses Locale.getDefault() instead.
     */
    public final Locale locale = Locale.ENGLISH;
    public Printer printer;
    public Order order;
    public POSlibApp app;
    /**
     * Passed unchanged to every start, line and empty-line command built here.
     */
    public String startCode = "50";
    public String lineCode = "11";
    /**
     * Width used to pad the header and to wrap note remainders and item text.
     */
    public int lineWidth = 40;
    public OrderPrintType printType = OrderPrintType.completed;

    public ExorigoCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
        this.printer = printer;
        this.order = order;
        this.app = app;
    }

    /**
     * Command order matters: the status command is queued first, then the start command, and end
     * followed by app-confirm are queued last, after all content lines.
     */
    public Transaction initMessage() {
        String header = this.app.getResources().getString(R.string.printing_print_epos_takeout);
        List<AbstractCommand> commands = new LinkedList<>();

        commands.add(new ExorigoStatusCommand(printer, order, printType));
        commands.add(new ExorigoNFStartCommand(printer, startCode, order, printType));
        // The header is wrapped in dashes and padded by addSpacesAroundStrings to lineWidth, e.g.
        // "- <takeout text> -" spread over 40 columns.
        commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                PBLStringUtils.addSpacesAroundStrings("- " + header + " -", lineWidth, true)));
        commands.add(new ExorigoNFEmptyLineCommand(printer, startCode, printType));

        // The printer name line is printed only when the name is non-empty and the printer
        // supports Mode.NAME.
        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                    this.app.getString(R.string.printer_settings_printer_name) + " " + printer.getPrinterName()));
        }
        commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                this.app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt())));
        commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                this.app.getString(R.string.printing_print_transaction_epos_id) + " #" + PBLPrinterUtils.getResetTransactionId(order, printer)));
        // Negative secondary numbers are skipped, so a value of 0 still prints.
        if (order.getSecondaryOrderNo() > -1) {
            String number = String.valueOf(order.getSecondaryOrderNo());
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                    this.app.getString(R.string.printing_print_short_order_no) + " " + number));
        }
        if (order.hasPagerNo()) {
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                    this.app.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo()));
        }

        commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                this.app.getString(R.string.order_history_print_kitchen).toUpperCase()));

        // When a client to print exists, the buyer, order type and, if present, the sanitized
        // street and city are printed; otherwise the buyer comes from getOrderClient and no
        // address line is added.
        OrderClient orderClient = order.getClientToPrint();
        if (orderClient != null) {
            String buyer = PBLUtils.getSanitizedClientInfo(orderClient, app);
            // The buyer label and buyer text are added together or not at all, so a null sanitized
            // value leaves no empty label behind.
            if (buyer != null) {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        this.app.getString(R.string.printing_print_epos_buyer) + ":"));
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType, buyer));
            }
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                    this.app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(locale, order, app)));
            String addressWitCity = orderClient.getSanitizedStreetAndCity();
            if (addressWitCity != null) {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        this.app.getString(R.string.printing_print_epos_address) + ": " + addressWitCity));
            }
        } else {
            String buyer = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
            if (buyer != null) {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        this.app.getString(R.string.printing_print_epos_buyer) + ":"));
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType, buyer));
            }
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                    this.app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(locale, order, app)));
        }

        Note note = order.getOrderNote();
        if (note != null) {
            String text = note.getFormatedTextToPrint();
            // A note over 20 characters is split: the first 20 go after the comments label, and
            // the rest is wrapped at lineWidth onto its own lines. For example, a 50-character
            // note puts 20 on the label line and passes the other 30 to splitStringByNumbers.
            if (text.length() > 20) {
                String orderNote = text.substring(0, 20);
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        app.getString(R.string.printing_print_epos_comments) + ": " + orderNote));
                String subtext = text.substring(20);
                List<String> lines = PBLStringUtils.splitStringByNumbers(subtext, lineWidth);
                for (String line : lines) {
                    commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType, line));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        app.getString(R.string.printing_print_epos_comments) + ": " + note.getFormatedTextToPrint()));
            }
        }
        // A guest count of 0 or 1 prints nothing.
        if (order.getGuestsNumber() > 1) {
            String guestCount = app.getString(R.string.guest_count, order.getGuestsNumber());
            commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType, guestCount));
        }

        commands.add(new ExorigoNFEmptyLineCommand(printer, startCode, printType));

        // A TreeMap keeps serving orders in ascending key order, so groups print from the lowest
        // serving number up.
        Map<Integer, List<OrderItem>> kitchenItems = new TreeMap<>();// sortedMap
        for (OrderItem orderItem : order.getOrderItems(true)) {
            // Items with a place type are grouped under their own serving order. An item with
            // PlaceType.none is included only if one of its set members has a place type. In that
            // case the parent item, not the member, is added under the parent's serving order, and
            // the break keeps it from being added more than once.
            if (orderItem.getPlaceType() != PlaceType.none) {
                List<OrderItem> currentServingItems = kitchenItems.get(orderItem.getServingOrder());
                if (currentServingItems == null) {
                    currentServingItems = new LinkedList<>();
                    kitchenItems.put(orderItem.getServingOrder(), currentServingItems);
                }
                currentServingItems.add(orderItem);
            } else for (OrderItem nestedOrderItem : orderItem.getSetMembersToIterate()) {
                if (PlaceType.none != nestedOrderItem.getPlaceType()) {
                    List<OrderItem> currentServingItems = kitchenItems.get(orderItem.getServingOrder());
                    if (currentServingItems == null) {
                        currentServingItems = new LinkedList<>();
                        kitchenItems.put(orderItem.getServingOrder(), currentServingItems);
                    }
                    currentServingItems.add(orderItem);
                    break;
                }
            }
        }

        // With exactly one group, the loop leaves firstItemIndex set to its only key. The serving
        // header is printed only when that key is above 1. For example, all items in serving 1
        // print no header, while all in serving 3 print "----[ 3 ]----". An empty map falls to the
        // else branch and prints no items.
        if (kitchenItems.size() == 1) {
            int firstItemIndex = 1;
            for (int servingOrder : kitchenItems.keySet()) {
                firstItemIndex = servingOrder;
            }
            if (firstItemIndex > 1) {// default is one serving
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        String.format(locale, "----[ %d ]----", firstItemIndex)));
            }
            for (OrderItem orderItem : kitchenItems.get(firstItemIndex)) {
                addItemLines(orderItem, commands);
            }
        } else {
            // With two or more groups, every group gets its header, including serving 1.
            for (int servingOrder : kitchenItems.keySet()) {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType,
                        String.format(locale, "----[ %d ]----", servingOrder)));
                for (OrderItem orderItem : kitchenItems.get(servingOrder)) {
                    addItemLines(orderItem, commands);
                }
            }
        }

        // The closing empty line comes before the end command so that all item lines come before
        // it.
        commands.add(new ExorigoNFEmptyLineCommand(printer, startCode, printType));
        /* order details end */
        commands.add(new ExorigoNFEndCommand(printer, order, printType));
        commands.add(new ExorigoAppConfirmPrint(printer, order, printType));

        return new Transaction(commands);
    }

    /**
     * Collects the item's text in a StringBuilder, each part ending in a newline. It then picks a
     * prefix from the item's state and appends the wrapped lines to commands; the caller's list is
     * changed in place.
     */
    public final void addItemLines(OrderItem orderItem, List<AbstractCommand> commands) {
        // The first line is the item's quantity and name string from getOrderItemString, followed
        // by a newline.
        String quantity = String.format(locale, "%s\n", PBLPrinterUtils.getOrderItemString(orderItem, false, app, printType));
        StringBuilder sb = new StringBuilder(quantity);
        // For sets and mixed pizzas, only active members with a place type are listed. A member
        // with a description gets "  * name:" followed by that description; otherwise only its
        // name is printed.
        if (orderItem.isMixedPizza() || orderItem.isSet()) {
            for (OrderItem it : orderItem.getActiveSetMembers()) {
                if (it.getPlaceType() != PlaceType.none) {
                    String itDescription = PBLPrinterUtils.getItemDescription(app, it, printer);
                    if (itDescription.length() > 0) {
                        sb.append(String.format(locale, "  * %s:\n%s", it.getItemName(), itDescription));
                    } else {
                        sb.append(String.format(locale, "  * %s\n", it.getItemName()));
                    }
                }
            }
            // Here 8 slices are always hidden. In the plain-item branch below, 8 is hidden only
            // for pizzas. For example, a non-pizza item with 8 portions still prints "portions:
            // 8".
            if (orderItem.getPizzaSlices() > 1 && orderItem.getPizzaSlices() != 8) {
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), orderItem.getPizzaSlices()));
            }
            if (orderItem.getPlatesCount() > 1) {
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), orderItem.getPlatesCount()));
            }
            // The guest number is printed only when the multiple_guests module is enabled for the
            // current location and the order has differing guest numbers.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation())
                    && order.hasDifferentGuestNo()) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), orderItem.getGuestNo()));
            }
        } else {
            String itDescription = PBLPrinterUtils.getItemDescription(app, orderItem, printer);
            sb.append(itDescription);
            if (orderItem.getPizzaSlices() > 1 && (orderItem.getPizzaSlices() != 8 || !orderItem.isPizza())) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), orderItem.getPizzaSlices()));
            }
            if (orderItem.getPlatesCount() > 1) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), orderItem.getPlatesCount()));
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation())
                    && order.hasDifferentGuestNo()) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), orderItem.getGuestNo()));
            }
        }
        // Item notes are printed only for active items.
        Note itemNote = order.getOrderItemNote(orderItem);
        if (null != itemNote && orderItem.isActive()) {
            sb.append(String.format(locale, "    %s\n", itemNote.getFormatedTextToPrint()));
        }

        // mainText stays null for inactive items, so they add no lines at all.
        String mainText = null;
        // A time prefix needs an on_the_way, completed or taken status and both timestamps. The
        // minutes are truncated, so 90 seconds gives 1 and 30 seconds gives 0, which prints "< 1".
        // Anything over 1440 minutes prints "24h+", while exactly 1440 prints as a number.
        if (orderItem.isActive() && (ProgressStatus.on_the_way == orderItem.getProgressStatus() || ProgressStatus.completed == orderItem.getProgressStatus() || ProgressStatus.taken == orderItem.getProgressStatus()) &&
                orderItem.getCompletedAt() != null && orderItem.getKitchenNotifiedAt() != null) {
            long diff = orderItem.getCompletedAt().getTime() - orderItem.getKitchenNotifiedAt().getTime();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            if (minutes == 0) {
                mainText = String.format(Locale.getDefault(), "%s %s %s: %s", app.getString(R.string.printing_print_epos_time), "< 1", app.getString(R.string.printer_minutes), sb.toString());
            } else if (minutes > 24 * 60) {//day
                mainText = String.format(Locale.getDefault(), "%s %s: %s", app.getString(R.string.printing_print_epos_time), "24h+", sb.toString());
            } else {
                mainText = String.format(Locale.getDefault(), "%s %d %s: %s", app.getString(R.string.printing_print_epos_time), minutes, app.getString(R.string.printer_minutes), sb.toString());
            }
        } else if (orderItem.isActive() && (ProgressStatus.on_the_way == orderItem.getProgressStatus() || ProgressStatus.completed == orderItem.getProgressStatus() || ProgressStatus.taken == orderItem.getProgressStatus())) {
            mainText = app.getString(R.string.printing_print_epos_takeout) + " " + sb;
        } else if (orderItem.isActive()) {
            mainText = sb.toString();
        }

        if (mainText != null) {
            // The prefixed text is split at lineWidth, and each piece becomes one line command, in
            // order.
            List<String> lines = PBLStringUtils.splitStringByNumbers(mainText, lineWidth);
            for (String line : lines) {
                commands.add(new ExorigoNFLineCommand(printer, startCode, lineCode, printType, line));
            }
        }
    }
}
