/*
 * Builds the command sequence for a kitchen ticket from an order and the items to print.
 * initMessage first picks the form geometry. It then queues a status command, a form start, header
 * lines about the order, client, timing and notes, the items grouped by serving order, a form end
 * and a kitchen confirmation command. appendItemLines renders one item, picks a label from its
 * kitchen and progress status, and records that item's status set in kitchenStatusByItem. The
 * confirmation command queued last receives that map.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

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
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppKitchenConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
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

/**
 * Holds the ticket inputs plus layout fields and a status map that change while initMessage runs,
 * so a second initMessage call would start from the already adjusted layout and overwrite the map
 * entries.
 */
public class NovitusKitchenNotificationCommand{
    public final List<OrderItem> items;
    public final List<OrderItem> addedItems;
    public final PlaceType placeType;
    public final Printer printer;
    /**
     * Read from the printer once in the constructor; when true, active or inactive items with no
     * remaining status are left off the ticket instead of printed.
     */
    public boolean modifyStatusesSupported = false;
    public final Locale locale = Locale.ENGLISH;
    /**
     * Wide default geometry; initMessage replaces these four values with 22, 2, 14 and 31 for
     * old-format or thermal printers.
     */
    public int formWidth = 200;
    public int formMargin = 0;
    public int fontSize = 0;
    /**
     * Chunk length passed when wrapping item text and the remainders of long address and comment
     * lines.
     */
    public int maxLineLength = 38;
    /**
     * Filled by appendItemLines and handed to the confirmation command at the end; it stores the
     * same Set object that appendItemLines edits afterwards, so the food_alert removal is visible
     * here too.
     */
    public final Map<OrderItem, Set<String>> kitchenStatusByItem = new HashMap<>();
    /**
     * One fixed print type, passed to every command this class creates.
     */
    public final OrderPrintType printType = OrderPrintType.kitchen_notification;
    public final POSlibApp app;
    /**
     * When true, an active item that is neither a reprint nor in progress prints without the added
     * label.
     */
    public final boolean printAllItems;
    public final Order order;

    public NovitusKitchenNotificationCommand(Printer printer, Order order, List<OrderItem> items, List<OrderItem> addedItems, PlaceType placeType, POSlibApp app, boolean printAllItems) {
        this.printer = printer;
        this.order = order;
        this.items = items;
        this.addedItems = addedItems;
        this.placeType = placeType;
        this.app = app;
        this.printAllItems = printAllItems;
        this.modifyStatusesSupported = this.printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
    }

    /**
     * Renders one item into text, with a set-member indent when isSetMember and a guest number
     * line when printGuestNo. It prefixes the text with a label chosen from the item's status and
     * adds one form line command per non-empty wrapped piece to commands. It also records the
     * item's status set in kitchenStatusByItem, even when nothing is printed.
     */
    public final void appendItemLines(OrderItem item, List commands, boolean isSetMember, boolean printGuestNo) {
        String orderItem = (isSetMember ? "  * " : "") + PBLPrinterUtils.getOrderItemString(item, false, app, printType) + '\n';
        StringBuilder itemLines = new StringBuilder(orderItem);

        // A mixed pizza lists its active members that match placeType, or every active member when
        // placeType is null, with a member's description under its name when there is one.
        if(item.isMixedPizza()){
            if(printGuestNo){
                itemLines.append(String.format(locale, "  %s %d\n", app.getString(R.string.guest_no), item.getGuestNo()));
            }
            for (OrderItem member : item.getActiveSetMembers()) {
                if (member.getPlaceType() == placeType || placeType == null) {
                    String memberDescription = PBLPrinterUtils.getItemDescription(app, member, printer);
                    if (memberDescription.length() > 0) {
                        itemLines.append(String.format(locale, "  * %s:\n%s", member.getItemName(), memberDescription));
                    } else {
                        itemLines.append(String.format(locale, "  * %s\n", member.getItemName()));
                    }
                }
            }
            // Portions print only above one and not for exactly eight; for example, 4 slices
            // prints a portions line and 8 slices prints none.
            if (item.getPizzaSlices() > 1 && item.getPizzaSlices() != 8) {
                itemLines.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }
            if (item.getPlatesCount() > 1) {
                itemLines.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
        }else{
            if(printGuestNo){
                itemLines.append(String.format(locale, "    %s %d\n", app.getString(R.string.guest_no), item.getGuestNo()));
            }
            itemLines.append(PBLPrinterUtils.getItemDescription(app, item, printer));
            // Unlike the mixed case, eight slices still print for a non-pizza item: a non-pizza
            // with 8 prints the portions line, a pizza with 8 does not.
            if (item.getPizzaSlices() > 1 && (item.getPizzaSlices() != 8 || !item.isPizza())) {
                itemLines.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }
            if (item.getPlatesCount() > 1) {
                itemLines.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
        }

        Note orderItemNote = order.getOrderItemNote(item);
        // The item note is printed only while the item is active.
        if (orderItemNote != null && item.isActive()) {
            itemLines.append(String.format(locale, "    %s\n", orderItemNote.getFormatedTextToPrint()));
        }
        Set<String> kitchenStatuses = item.getKitchenStatus(printer);
        kitchenStatusByItem.put(item, kitchenStatuses);
        //remove unwanted kitchen subject statuses based on target
        if (printer.supportsMode(Mode.CALL_ORDER)) {
            // This runs after the put above, so for call-order printers the stored set also loses
            // food_alert.
            kitchenStatuses.remove(KitchenStatus.food_alert.name());
        }
        // True when no status remains after the removal; a non-empty set is what leads to the
        // updated and canceled labels further down.
        boolean needsAction = kitchenStatuses.isEmpty();
        String itemPrinterText;
        // Branches are tested in order and the first match wins. For example, an active item with
        // a reprint status and a completed progress prints plain, without the takeout label.
        if (item.isActive() && kitchenStatuses.contains(KitchenStatus.reprint.name())) {
            itemPrinterText =
                    itemLines.toString();
        } else if(item.isActive() && (ProgressStatus.on_the_way.equals(item.getProgressStatus()) || ProgressStatus.completed.equals(item.getProgressStatus()) || ProgressStatus.taken.equals(item.getProgressStatus()))){
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_takeout) +
                            ' ' + itemLines;
        } else if (item.isActive() && printAllItems) {
            itemPrinterText =
                    itemLines.toString();
        } else if (item.isActive() && !addedItems.contains(item)) {
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_added) +
                            ' ' + itemLines;
        } else if (placeType != null && kitchenStatuses.contains(placeType.toString())) {
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_canceled) +
                            ' ' + itemLines;
        } else if (item.isActive() && kitchenStatuses.contains(KitchenStatus.food_alert.toString())) {
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_call) +
                            ' ' + itemLines;
        } else if (item.isActive() &&  kitchenStatuses.contains(KitchenStatus.remove.toString())) {
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_canceled) +
                            ' ' + itemLines;
        } else if (item.isActive() &&  !needsAction) {
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_updated) +
                            ' ' +
                            itemLines;
            String statusText = KitchenStatus.getDescription(app, item, kitchenStatuses);
            if (!TextUtils.isEmpty(statusText)) {
                itemPrinterText += "\n  " + statusText;
            }
        } else if (!item.isActive() && !needsAction) {  //canceled
            itemPrinterText =
                    app.getString(R.string.printing_print_epos_canceled) +
                            ' ' +
                            itemLines;
        } else if (item.isActive()) {
            if (!modifyStatusesSupported) {
                itemPrinterText = itemLines.toString();
            } else {
                itemPrinterText = null;
            }
        } else { //canceled
            if(!modifyStatusesSupported){
                itemPrinterText =
                        app.getString(R.string.printing_print_epos_canceled) +
                                ' ' +
                                itemLines;
            }else{
                itemPrinterText = null;
            }
        }

        // A null text queues nothing for this item, but its status set is already in the map.
        if (itemPrinterText != null) {
            // The text is wrapped using maxLineLength, and empty pieces are dropped rather than
            // sent as blank form lines.
            for (String line : PBLStringUtils.splitStringByNumbers(itemPrinterText, maxLineLength)) {
                if (!TextUtils.isEmpty(line)) {
                    commands.add(new NovitusFormLineCommand(printer, formWidth, fontSize, printType, line));
                }
            }
        }
    }

    /**
     * Builds the whole ticket as one Transaction. The order in which commands are added here is
     * the order they are sent, from the totalizer status and form start through to the form end
     * and confirmation.
     */
    public Transaction initMessage() {
        // Old-format and thermal printers get the narrow layout. Because these are fields, every
        // line command built afterwards, including those from appendItemLines, uses the new
        // values.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) ||
                printer.getProtocol() == Printer.Protocol.THERMAL) {
            formWidth = 22;
            formMargin = 2;
            fontSize = 14;
            maxLineLength = 31;
        }
        // With no place type the generic kitchen title is used; otherwise the place name is
        // uppercased in the device's default locale.
        String groupTitle = placeType == null ? app.getResources().getString(R.string.printer_group_kitchen_print) : app.getResources().getString(placeType.toStringId()).toUpperCase(Locale.getDefault());
        List commands = new LinkedList<>();
        commands.add(new NovitusStatusTotalizersCommand(this.printer,order));
        commands.add(new NovitusStartFormCommand(printer,formWidth,formMargin,order,printType));
        // The title is framed with dashes and padded with spaces to maxLineLength.
        commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType, PBLStringUtils.addSpacesAroundStrings(
                "- " + groupTitle + " -",
                maxLineLength, true)));
        commands.add(new NovitusEmptyLineFormCommand(printer,formWidth,printType));
        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,
                    app.getString(R.string.printer_settings_printer_name) + ' ' + printer.getPrinterName()));
        }
        commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,
                app.getString(R.string.printing_print_epos_date) + ' ' + PBLUtils.formatDateTime(order.getUpdatedAt())));
        // A no-order order prints a terminal id and a kitchen-history marker in place of the order
        // id, short number, pager, cashier and type lines.
        if (order.isNoOrder()) {
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.settings_printers_app_terminal) + ' ' +
                    PBLPrinterUtils.getResetTransactionId(order, printer)));
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.order_history_print_kitchen).toUpperCase()));

        } else {
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_transaction_epos_id) + ' ' +
                    PBLPrinterUtils.getResetTransactionId(order, printer)));
            // A negative secondary number means there is none, and the line is skipped.
            if (order.getSecondaryOrderNo() > -1) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_short_order_no) + ' ' + order.getSecondaryOrderNo()));
            }
            if (order.hasPagerNo()) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_short_pager_no) + ' ' + order.getPagerNo()));
            }
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_cashier) + ':'));
            // A missing user prints the empty-client-data string instead of a name.
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,order.getUser() == null ? app.getString(R.string.clients_data_empty) : PBLUtils.getUserFullName(order.getUser())));
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(this.locale, order,app)));

        }
        // A print-specific client takes precedence over the order's own client, and only that path
        // prints an address.
        OrderClient clientToPrint = order.getClientToPrint();
        if (clientToPrint != null) {
            String clientInfo = PBLUtils.getSanitizedClientInfo(clientToPrint, app);
            if (clientInfo != null) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_buyer) + ':'));
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,clientInfo));
            }
            String address = clientToPrint.getSanitizedStreetAndCity();
            if (address != null) {
                // The first 20 characters go on the labelled line and the rest is wrapped. For
                // example, a 45-character address puts 20 characters there and wraps the other 25,
                // which fit in one line at 38 or at 31.
                if (address.length() > 20) {
                    String firstLine = address.substring(0, 20);
                    commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_address) + ": " + firstLine));
                    for (String line : PBLStringUtils.splitStringByNumbers(address.substring(20), maxLineLength)) {
                        commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,line));
                    }
                } else {
                    commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_address) + ": " + address));
                }
            }
        } else {
            String clientInfo = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
            if (clientInfo != null) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_buyer) + ':'));
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,clientInfo));
            }
        }
        // Prediction lines need both the predicted time and the kitchen start time; asap prints
        // only a fixed text, and any other type prints nothing.
        if (order.getPredictedAt() != null && order.getKitchenStartedAt() != null) {
            if (PredictionType.countdown == order.getPredictionType()) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType, this.app.getString(R.string.printing_print_epos_prediction_type_countdown) + ':'));
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,PBLStringUtils.getPredictedDateForKitchen(this.app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.fixed == order.getPredictionType()) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,this.app.getString(R.string.printing_print_epos_prediction_type_fixed) + ':'));
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,PBLStringUtils.getPredictedDateForKitchen(this.app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.asap == order.getPredictionType()) {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,this.app.getString(R.string.printing_print_predicted_fast)));
            }
        }
        Note orderNote = order.getOrderNote();
        if (orderNote != null) {
            String comments = orderNote.getFormatedTextToPrint();
            // Uses the same 20-character first line and wrapped remainder as the address above.
            if (comments.length() > 20) {
                String printerFirstLine = comments.substring(0, 20);
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_comments) + ": " + printerFirstLine));
                for (String line : PBLStringUtils.splitStringByNumbers(comments.substring(20), maxLineLength)) {
                    commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,line));
                }
            } else {
                commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.printing_print_epos_comments) + ": " + orderNote.getFormatedTextToPrint()));
            }
        }
        // The guest count prints only when there is more than one guest.
        if (order.getGuestsNumber() > 1) {
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,app.getString(R.string.guest_count, order.getGuestsNumber())));
        }
        commands.add(new NovitusEmptyLineFormCommand(printer,formWidth,printType));
        // The TreeMap keeps serving-order keys ascending, while each list keeps input order. For
        // example, items with serving orders 2, 1, 2 print group 1 first, then both group 2 items
        // in their original order.
        Map<Integer, List<OrderItem>> itemsByServed = new TreeMap<>();
        for (OrderItem item : items) {
            List<OrderItem> servedOrderItems = itemsByServed.get(item.getServingOrder());
            if (servedOrderItems == null) {
                servedOrderItems = new LinkedList<>();
                itemsByServed.put(item.getServingOrder(), servedOrderItems);
            }
            servedOrderItems.add(item);
        }

        if (printer.supportsMode(Mode.LINES)) {
            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,"--------------"));
        }
        // Group headers and guest numbers are printed only when the order reports differing values
        // for them.
        boolean displayServedOrders = order.hasDifferentServedOrdersForKitchen();
        boolean displayGuestNo = order.hasDifferentGuestNo();
        for (Integer servedIndex : itemsByServed.keySet()) {
            List<OrderItem> servedOrderItems = itemsByServed.get(servedIndex);
            // sub-group items into sections
            if (servedOrderItems != null) {
                if (displayServedOrders) {
                    commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,String.format(locale, "----[ %d ]----", servedIndex)));
                }
                for (OrderItem item : servedOrderItems) {
                    // A set prints its name line, then only those members that are also in items,
                    // each indented as a set member.
                    if (item.isSet()) { //print set name
                        commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,PBLPrinterUtils.getOrderItemString(item, false, app, printType) + '\n'));
                        for (OrderItem member : item.getSetMembers()) {
                            if (!items.contains(member)) {
                                continue;
                            }
                            appendItemLines(member, commands, true, displayGuestNo);
                        }
                        if (printer.supportsMode(Mode.LINES)) {
                            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,"   -----------"));
                        }
                    } else {
                        // Items with a parent are never printed on their own here; they appear
                        // only when reached through a set in the branch above.
                        if (item.getOrderItemParent() != null) {
                            continue;
                        }

                        appendItemLines(item, commands, false, displayGuestNo);
                        if (printer.supportsMode(Mode.LINES)) {
                            commands.add(new NovitusFormLineCommand(printer,formWidth,fontSize,printType,"   -----------"));
                        }
                    }
                }
            }

        }
        commands.add(new NovitusEmptyLineFormCommand(printer,formWidth,printType));
        commands.add(new NovitusEndFormCommand(printer,formWidth,printType, AlertType.nonFiscalizationAlert));
        // Queued last and given kitchenStatusByItem, which by now holds the status set of every
        // item rendered above.
        commands.add(new NovitusAppKitchenConfirmPrint(printer,order,items,printType,kitchenStatusByItem));
        return new Transaction(commands);
    }
}
