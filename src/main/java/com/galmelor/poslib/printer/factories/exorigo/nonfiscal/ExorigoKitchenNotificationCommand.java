/*
 * Builds a non-fiscal kitchen ticket as one Transaction of printer commands for the given order
 * and items. initMessage lays out the sequence: status check, start, a centered place title, then
 * the header lines. Next it prints the items grouped by serving order, calling addItemLines for
 * each top-level item or set member, and finally the end and kitchen-confirm commands.
 * addItemLines chooses, per item, whether it is printed and with which action prefix, and records
 * the item's kitchen statuses in kitchenStatuses. The confirm command is built only after the item
 * loop, so it receives the filled map.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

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
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppKitchenConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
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

public class ExorigoKitchenNotificationCommand {

    public final Locale locale = Locale.ENGLISH;

    /**
     * Protocol fields passed unchanged to every start, line, empty-line and dash-line command
     * built here.
     */
    public String report = "50";

    public String line = "11";

    public Printer printer;

    public Order order;

    public List<OrderItem> items;

    public List<OrderItem> previousItems;

    public PlaceType placeType;

    public POSlibApp app;

    public boolean reprint;

    /**
     * Wrap width for splitStringByNumbers and the width used to center the place title.
     */
    public int lineWidth = 40;

    public OrderPrintType printType = OrderPrintType.kitchen_notification;


    /**
     * Filled by addItemLines with the same Set object it then edits, so the food_alert removal for
     * CALL_ORDER printers is visible in the map handed to the confirm command.
     */
    public Map<OrderItem, Set<String>> kitchenStatuses = new HashMap<>();

    /**
     * When true, an item with no statuses and no other reason to print is skipped instead of
     * printed plainly.
     */
    public boolean modifyStatusesSupported;

    public ExorigoKitchenNotificationCommand(Printer printer, Order order, List<OrderItem> items, List<OrderItem> previousItems, PlaceType placeType, POSlibApp app, boolean reprint) {
        this.printer = printer;
        this.order = order;
        this.items = items;
        this.previousItems = previousItems;
        this.placeType = placeType;
        this.app = app;
        this.reprint = reprint;
        // Read once here, so the printer's mode is fixed for this ticket.
        modifyStatusesSupported = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
    }

    /**
     * Builds the item's text block, then walks an ordered chain of conditions to pick the action
     * prefix; the first match wins, and a null action prints nothing.
     */
    public final void addItemLines(OrderItem item, List<AbstractCommand> acs, boolean setMember, boolean printGuestNumber) {

        StringBuilder sb = new StringBuilder();
        // Set members get a "  * " prefix so they appear indented under the set header line
        // printed by initMessage.
        sb.append((setMember ? "  * " : "") + PBLPrinterUtils.getOrderItemString(item, false, app, printType) + "\n");
        if (item.isMixedPizza()) {

            if (printGuestNumber) {
                sb.append(String.format(locale, "   %s %d\n", app.getString(R.string.guest_no), Integer.valueOf(item.getGuestNo())));
            }

            for (OrderItem member : item.getActiveSetMembers()) {
                // A null placeType means no filtering, so every active member is listed.
                if (member.getPlaceType() == placeType || placeType == null) {
                    String description = PBLPrinterUtils.getItemDescription(app, member, printer);
                    if (description.length() > 0) {
                        sb.append(String.format(locale, "  * %s:\n%s", member.getItemName(), description));
                    } else {
                        sb.append(String.format(locale, "  * %s\n", member.getItemName()));
                    }
                }
            }

            // For mixed pizzas a slice count of 1 or 8 is not printed; for example 4 slices adds a
            // portions line.
            if (item.getPizzaSlices() > 1 && item.getPizzaSlices() != 8) {
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }

            if (item.getPlatesCount() > 1) {
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
        } else {

            if (printGuestNumber) {
                sb.append(String.format(locale, "    %s %d\n", app.getString(R.string.guest_no), Integer.valueOf(item.getGuestNo())));
            }
            sb.append(PBLPrinterUtils.getItemDescription(app, item, printer));

            // Here 8 slices is suppressed only for pizzas, so a non-pizza item with 8 portions
            // still prints the line.
            if (item.getPizzaSlices() > 1 && (item.getPizzaSlices() != 8 || !item.isPizza())) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), item.getPizzaSlices()));
            }

            if (item.getPlatesCount() > 1) {
                sb.append(String.format(locale, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), item.getPlatesCount()));
            }
        }

        Note note = order.getOrderItemNote(item);

        // Item notes print only for active items; canceled items show just the item text.
        if (note != null && item.isActive()) {
            sb.append(String.format(locale, "    %s\n", note.getFormatedTextToPrint()));
        }

        Set<String> statuses = item.getKitchenStatus(printer);
        kitchenStatuses.put(item, statuses);

        // Dropping food_alert before isNofity is computed means an item whose only status was
        // food_alert counts as having no statuses and never gets the call prefix.
        if(printer.supportsMode(Mode.CALL_ORDER)) {
            statuses.remove(KitchenStatus.food_alert.name());
        }

        String action = null;

        // True when no kitchen status remains after the removal above.
        boolean isNofity = statuses.isEmpty();
        // A reprint status prints the plain text ahead of every other case, even for an item that
        // would otherwise count as added.
        if (item.isActive() && statuses.contains(KitchenStatus.reprint.name())) {
            action = sb.toString();
        } else if (item.isActive()
                && (ProgressStatus.on_the_way.equals(item.getProgressStatus()) || ProgressStatus.completed.equals(item.getProgressStatus()) || ProgressStatus.taken.equals(item.getProgressStatus()))
        ) {
            action = app.getString(R.string.printing_print_epos_takeout) + " " + sb;
        } else if (item.isActive() && reprint) {
            action = sb.toString();
        } else if (item.isActive() && !previousItems.contains(item)) {
            action = app.getString(R.string.printing_print_epos_added) + " " + sb;
        } else if (placeType != null && statuses.contains(placeType.toString())) {
            action = app.getString(R.string.printing_print_epos_canceled) + " " + sb;
        } else if (item.isActive() && statuses.contains(KitchenStatus.food_alert.toString())) {
            action = app.getString(R.string.printing_print_epos_call) + " " + sb;
        } else if (item.isActive() && statuses.contains(KitchenStatus.remove.toString())) {
            action = app.getString(R.string.printing_print_epos_canceled) + " " + sb;
        } else if (item.isActive() && !isNofity) {
            action = app.getString(R.string.printing_print_epos_updated) + " " + sb;
            String statusDesc = KitchenStatus.getDescription(app,item,statuses);
            if(!TextUtils.isEmpty(statusDesc)){
                action += "\n  " +  statusDesc;
            }
        } else if (!item.isActive() && !isNofity) {
            action = app.getString(R.string.printing_print_epos_canceled) + " " + sb;
        } else if(item.isActive()) {
            if(!modifyStatusesSupported) {
                action = sb.toString();
            }
        } else {
            if(!modifyStatusesSupported) {
                action = app.getString(R.string.printing_print_epos_canceled) + " " + sb;
            }
        }

        // The chosen text is split into lineWidth chunks, and each chunk becomes its own line
        // command.
        if (action != null) {
            for (String linePart : PBLStringUtils.splitStringByNumbers(action, lineWidth)) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, linePart));
            }
        }
    }

    /**
     * Produces the whole ticket; the order of the commands added to acs is the print order.
     */
    public Transaction initMessage() {
        List<AbstractCommand> acs = new LinkedList<>();
        // The title is the uppercased place type name in the default locale, or the kitchen group
        // label when no place type is set.
        String placeType = this.placeType == null ? app.getResources().getString(R.string.printer_group_kitchen_print) : app.getResources().getString(this.placeType.toStringId()).toUpperCase(Locale.getDefault());

        // The status command is queued before the start command.
        acs.add(new ExorigoStatusCommand(printer, order, printType));
        acs.add(new ExorigoNFStartCommand(printer, report, order, printType));
        acs.add(new ExorigoNFLineCommand(printer, report, line, printType,
                PBLStringUtils.addSpacesAroundStrings("- " + placeType + " -", lineWidth, true)));
        acs.add(new ExorigoNFEmptyLineCommand(printer, report, printType));

        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printer_settings_printer_name) + " " + printer.getPrinterName()));
        }

        acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt())));



        // For a no-order the terminal number and kitchen-history label replace the transaction id,
        // order number, pager, cashier and type lines.
        if(order.isNoOrder()){
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.settings_printers_app_terminal) + " #" + PBLPrinterUtils.getResetTransactionId(order, printer)));
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.order_history_print_kitchen).toUpperCase()));
        } else {
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_transaction_epos_id) + " #" + PBLPrinterUtils.getResetTransactionId(order, printer)));
            // A value of 0 still prints; only values below 0 are treated as absent.
            if (order.getSecondaryOrderNo() > -1) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_short_order_no) + " " + String.valueOf(order.getSecondaryOrderNo())));
            }
            if (order.hasPagerNo()) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo()));
            }
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_cashier) + ":"));
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, order.getUser() == null ? app.getString(R.string.clients_data_empty) : PBLUtils.getUserFullName(order.getUser())));
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(locale, order, app)));

        }

        // The client to print is preferred and may add an address; the fallback order client
        // prints buyer info only.
        OrderClient client = order.getClientToPrint();

        if (client != null) {

            String clientString = PBLUtils.getSanitizedClientInfo(client, app);
            if (clientString != null) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_buyer) + ":"));
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, clientString));
            }

            String streetAndcity = client.getSanitizedStreetAndCity();
            if (streetAndcity != null) {
                // Addresses over 20 characters put the first 20 on the label line and wrap the
                // rest at lineWidth; for example a 50-character address gives 20 characters and
                // then one line of 30.
                if (streetAndcity.length() > 20) {
                    String address1 = streetAndcity.substring(0, 20);
                    String address2 = streetAndcity.substring(20);
                    acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_address) + ": " + address1));
                    for (String addressCon : PBLStringUtils.splitStringByNumbers(address2, lineWidth)) {
                        acs.add(new ExorigoNFLineCommand(printer, report, line, printType, addressCon));
                    }
                } else {
                    acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_address) + ": " + streetAndcity));
                }
            }

        } else {
            String clientString = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
            if (clientString != null ) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_buyer) + ":"));
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, clientString));
            }
        }

        // Prediction lines need both timestamps, and prediction types other than countdown, fixed
        // and asap print nothing.
        if (order.getPredictedAt() != null && order.getKitchenStartedAt() != null) {
            if (PredictionType.countdown == order.getPredictionType()) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_prediction_type_countdown) + ":"));
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.fixed == order.getPredictionType()) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType,  app.getString(R.string.printing_print_epos_prediction_type_fixed) + ":"));
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, PBLStringUtils.getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.asap == order.getPredictionType()) {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_predicted_fast)));
            }
        }

        Note orderNote = order.getOrderNote();
        if (orderNote != null) {
            String noteString = orderNote.getFormatedTextToPrint();
            // Same split as the address: 20 characters follow the label, and the remainder wraps
            // at lineWidth.
            if (noteString.length() > 20) {
                String note1 = noteString.substring(0, 20);
                String note2 = noteString.substring(20);
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_comments) + ": " + note1));
                for (String notePart : PBLStringUtils.splitStringByNumbers(note2, lineWidth)) {
                    acs.add(new ExorigoNFLineCommand(printer, report, line, printType, notePart));
                }
            } else {
                acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.printing_print_epos_comments) + ": " + orderNote.getFormatedTextToPrint()));
            }
        }

        // A guest count of 0 or 1 prints no guest line.
        if (order.getGuestsNumber() > 1) {
            acs.add(new ExorigoNFLineCommand(printer, report, line, printType, app.getString(R.string.guest_count, order.getGuestsNumber())));
        }

        acs.add(new ExorigoNFEmptyLineCommand(printer, report, printType));

        //ORDERBY serving order
        Map<Integer, List<OrderItem>> servingOrderItems = new TreeMap<>();
        // The TreeMap keeps serving-order groups ascending, while items keep their list order
        // inside each group.
        for (OrderItem item : items) {
            List<OrderItem> servingOrderItem = servingOrderItems.get(item.getServingOrder());
            if (servingOrderItem == null) {
                servingOrderItem = new LinkedList<>();
                servingOrderItems.put(item.getServingOrder(), servingOrderItem);
            }
            servingOrderItem.add(item);
        }

        if (printer.supportsMode(Mode.LINES)) {
            acs.add(new ExorigoNFDashLineCommand(printer, report, printType));
        }

        // Group headers and guest numbers print only when the order has differing values, which
        // keeps single-course tickets compact.
        boolean printServingOrder = order.hasDifferentServedOrdersForKitchen();
        boolean printGuestNumber = order.hasDifferentGuestNo();

        for (Integer servingOrder : servingOrderItems.keySet()) {
            List<OrderItem> items = servingOrderItems.get(servingOrder);
            if (items != null) {
                if (printServingOrder) {
                    acs.add(new ExorigoNFLineCommand(printer, report, line, printType, String.format(locale, "----[ %d ]----", servingOrder)));
                }
                for (OrderItem item : items) {
                    // A set prints its own header line, then only those members that are also in
                    // this.items; the local items here is just the current group.
                    if (item.isSet()) {
                        acs.add(new ExorigoNFLineCommand(printer, report, line, printType, PBLPrinterUtils.getOrderItemString(item, false, app, printType) + "\n"));
                        for (OrderItem setItem : item.getSetMembers()) {
                            if (this.items.contains(setItem)) {
                                addItemLines(setItem, acs, true, printGuestNumber);
                            }
                        }
                        if (printer.supportsMode(Mode.LINES)) {
                            acs.add(new ExorigoNFDashLineCommand(printer, report, printType));
                        }
                    } else if (item.getOrderItemParent() == null) {
                        addItemLines(item, acs, false, printGuestNumber);
                        if (printer.supportsMode(Mode.LINES)) {
                            acs.add(new ExorigoNFDashLineCommand(printer, report, printType));
                        }
                    }
                }

            }
        }

        acs.add(new ExorigoNFEmptyLineCommand(printer, report, printType));
        acs.add(new ExorigoNFEndCommand(printer, order, printType));
        // Uses the field items together with the statuses collected during the loop, so it must
        // stay after the item loop.
        acs.add(new ExorigoAppKitchenConfirmPrint(printer, order, items, printType, kitchenStatuses));
        return new Transaction(acs);
    }

}
