/*
 * Builds a printer Transaction for a completed-order slip on a thermal printer. The slip is an
 * ordered list of commands: a totalizers status check, form start, header lines about the order,
 * item lines grouped by serving order, then form end and a print confirmation. initMessage drives
 * the whole build. It calls addSpacesAroundStrings to center the title and appendOrderItem to turn
 * each item into wrapped form lines, which it appends to the shared command list. The form fields
 * are read by every command at construction, so initMessage adjusts them before any command is
 * created.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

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
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class ThermalCompletedNotificationCommand {
    /**
     * Form line, header and number are passed unchanged into every form command; initMessage
     * overwrites all three for the old-format mode.
     */
    public int formLine = 69;
    public int formHeader = 0;
    /**
     * Width used both to center the title and to wrap note and item text into form lines.
     */
    public int maxLength = 31;
    /**
     * 0x2a equals 42, the value addSpacesAroundStrings tests to choose between trailing and
     * leading padding.
     */
    public int formNumber = 0x2a;
    public Order order;
    public Printer printer;
    public OrderPrintType type = OrderPrintType.completed;
    public POSlibApp app;
    /**
     * Fixed US locale keeps numbers in formatted lines independent of the device locale; only the
     * elapsed-time prefix in appendOrderItem uses the default locale instead.
     */
    public final Locale LOCALE = Locale.US;

    public ThermalCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
        this.printer = printer;
        this.order = order;
        this.app = app;
    }

    public Transaction initMessage() {
        // The fields are changed on the instance itself, so later calls and addSpacesAroundStrings
        // see the old-format values too; this must run before the first command is built.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }
        String takeoutString = app.getResources().getString(R.string.printing_print_epos_takeout);
        List<AbstractCommand> commands = new LinkedList<>();
        // The command order is the print order: status query, form start, lines, form end, app
        // confirmation.
        commands.add(new NovitusStatusTotalizersCommand(this.printer, this.order));
        commands.add(new ThermalStartFormCommand(this.printer, this.formNumber, this.formHeader, this.order, type));
        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                addSpacesAroundStrings("- " + takeoutString + " -", maxLength)));
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));

        // The printer name line needs both a non-empty name and the NAME mode.
        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                    app.getString(R.string.printer_settings_printer_name) + " " + printer.getPrinterName()));
        }
        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt())));
        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)));
        // Any negative secondary number means there is none; zero is still printed.
        if (order.getSecondaryOrderNo() > -1) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                    app.getString(R.string.printing_print_short_order_no) + " " + order.getSecondaryOrderNo()));
        }
        if (order.hasPagerNo()) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                    app.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo()));
        }
        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                app.getString(R.string.order_history_print_kitchen).toUpperCase()));
        String clientInfo = PBLUtils.getClientInfo(order.getOrderClient(), app);
        // A null client info drops both the buyer label and the info line.
        if (clientInfo != null) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                    app.getString(R.string.printing_print_epos_buyer) + ":"));
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                    clientInfo));
        }

        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type,
                app.getString(R.string.printing_print_epos_type) + ": " + PBLStringUtils.getTargetStringForPrinters(LOCALE, order, app)));


        OrderClient orderRecipient = order.getOrderRecipient();
        // The address line appears only when a recipient exists and has a non-null street and
        // city.
        if (orderRecipient != null) {
            String streetAndCity = orderRecipient.getStreetAndCity();

            if (streetAndCity != null) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                        app.getString(R.string.printing_print_epos_address) + ": " + streetAndCity));
            }
        }

        Note orderNote = order.getOrderNote();

        if (orderNote != null) {
            String noteString = orderNote.getText();

            // Notes over 20 characters put their first 20 after the label and wrap the rest at
            // maxLength. For example, a 50-character note gives a 20-character label line, then
            // the remaining 30 characters go through splitStringByNumbers.
            if (noteString.length() > 20) {
                String noteStringHeader = noteString.substring(0, 20);

                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                        app.getString(R.string.printing_print_epos_comments) + ": " + noteStringHeader));

                List<String> noteStringList = PBLStringUtils.splitStringByNumbers(noteString.substring(20), maxLength);

                for (String line : noteStringList) {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                            line));
                }
            } else {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                        app.getString(R.string.printing_print_epos_comments) + ": " + orderNote.getText()));
            }
        }

        // Guest count is shown only for more than one guest.
        if (order.getGuestsNumber() > 1) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                    app.getString(R.string.guest_count, order.getGuestsNumber())));
        }

        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        // TreeMap keeps serving groups in ascending serving-order number, which is the order they
        // print in.
        Map<Integer, List<OrderItem>> servingOrdersMap = new TreeMap<>();
        List<OrderItem> itemsList;
        int servingOrder;

        for (OrderItem item : order.getOrderItems(true)) {
            // Items with a place type are grouped under their own serving order.
            if (item.getPlaceType() != PlaceType.none) {
                servingOrder = item.getServingOrder();
                itemsList = servingOrdersMap.get(servingOrder);

                if (itemsList == null) {
                    itemsList = new LinkedList<>();
                    servingOrdersMap.put(servingOrder, itemsList);
                }

                itemsList.add(item);
            } else {
                // Items without a place type are kept only if some set member has one. The parent
                // item, not the member, is added under the parent's serving order, and the break
                // stops it from being added once per matching member.
                for (OrderItem setMember : item.getSetMembersToIterate()) {
                    if (PlaceType.none != setMember.getPlaceType()) {
                        itemsList = servingOrdersMap.get(item.getServingOrder());

                        if (itemsList == null) {
                            itemsList = new LinkedList<>();
                            servingOrdersMap.put(item.getServingOrder(), itemsList);
                        }

                        itemsList.add(item);

                        break;
                    }
                }
            }
        }

        // With one group, the loop below only extracts its sole key. The group header is printed
        // only when that key exceeds 1, so a lone group 2 prints "----[ 2 ]----" but a lone group
        // 1 prints no header.
        if (servingOrdersMap.size() == 1) {
            Set<Integer> keySet = servingOrdersMap.keySet();
            int servingOrderNo = 1;

            for (int key : keySet) {
                servingOrderNo = key;
            }

            if (servingOrderNo > 1) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                        String.format(LOCALE, "----[ %d ]----", servingOrderNo)));
            }

            for (OrderItem itemToPrint : servingOrdersMap.get(servingOrderNo)) {
                appendOrderItem(itemToPrint, commands);
            }
        } else {
            // With several groups every one gets a header, including group 1; an empty map also
            // lands here and prints no item lines.
            List<OrderItem> orderItemList;

            for (int servingOrderPos : servingOrdersMap.keySet()) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
                        String.format(LOCALE, "----[ %d ]----", servingOrderPos)));
                orderItemList = servingOrdersMap.get(servingOrderPos);

                for (OrderItem item1 : orderItemList) {
                    appendOrderItem(item1, commands);
                }
            }
        }
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        // Closing the form carries the non-fiscal alert type; the confirm command follows so it
        // comes after the printed form.
        commands.add(new ThermalEndFormCommand(printer, formNumber, type, AlertType.nonFiscalizationAlert));
        commands.add(new ThermalAppConfirmPrint(printer, order, type));
        return new Transaction(commands);
    }

    /**
     * With formNumber 42 the text comes first, followed by nine spaces if it fits, plus half the
     * remaining slack. For example, a 5-character string at width 31 gives 5 + 9 + 13 = 27
     * characters. Other forms get only leading spaces: (31 - 6 - 5) / 2 = 10. A negative count
     * adds no padding.
     */
    public final String addSpacesAroundStrings(String string, int maxLength) {
        StringBuilder strBuilder = new StringBuilder();
        int i = 0;

        if (formNumber == 42) {
            strBuilder.append(string);

            if (string.length() + 9 <= maxLength) {
                strBuilder.append("         ");
            }

            int spacesCount = (maxLength - string.length()) / 2;

            while (i < spacesCount) {
                strBuilder.append(" ");

                i++;
            }
        } else {
            int spacesCount = (maxLength - 6 - string.length()) / 2;

            while (i < spacesCount) {
                strBuilder.append(" ");

                i++;
            }

            strBuilder.append(string);
        }

        return strBuilder.toString();
    }

    /**
     * Builds the multi-line text of one item, prefixes it by its progress status and appends it to
     * commands as wrapped form lines; inactive items add nothing.
     */
    public final void appendOrderItem(OrderItem itemToPrint, List<AbstractCommand> commands) {
        // The first line is the item's own summary string, ended by a newline so details start on
        // their own line.
        StringBuilder builder = new StringBuilder(PBLPrinterUtils.getOrderItemString(itemToPrint, false, app, type) + "\n");
        List<OrderItem> itemsList;
        String description;

        // For sets and mixed pizzas each member with a place type is listed as "  * name",
        // followed by its description on the next lines when it is non-empty.
        if (itemToPrint.isMixedPizza() || itemToPrint.isSet()) {
            itemsList = itemToPrint.getActiveSetMembers();

            for (OrderItem itemElement : itemsList) {
                if (itemElement.getPlaceType() != PlaceType.none) {
                    description = PBLPrinterUtils.getItemDescription(app, itemElement, printer);

                    if (description.length() > 0) {
                        builder.append(String.format(LOCALE, "  * %s:\n%s", itemElement.getItemName(), description));
                    } else {
                        builder.append(String.format(LOCALE, "  * %s\n", itemElement.getItemName()));
                    }
                }
            }

            // For sets and mixed pizzas a slice count of 8 is always suppressed, while any other
            // count above 1 is printed.
            if (itemToPrint.getPizzaSlices() > 1 && itemToPrint.getPizzaSlices() != 8) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), itemToPrint.getPizzaSlices()));
            }

            if (itemToPrint.getPlatesCount() > 1) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), itemToPrint.getPlatesCount()));
            }
            // The per-item guest number is printed only when the multiple-guests module is enabled
            // and the order's items have differing guest numbers.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation()) && order.hasDifferentGuestNo()) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), itemToPrint.getGuestNo()));
            }
        } else {
            description = PBLPrinterUtils.getItemDescription(app, itemToPrint, printer);

            builder.append(description);

            // For single items, 8 slices is suppressed only when the item is a pizza; a non-pizza
            // with 8 portions still prints the line.
            if (itemToPrint.getPizzaSlices() > 1 && (itemToPrint.getPizzaSlices() != 8 || !itemToPrint.isPizza())) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.printer_kitchen_portions), itemToPrint.getPizzaSlices()));
            }

            if (itemToPrint.getPlatesCount() > 1) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.printer_kitchen_plates), itemToPrint.getPlatesCount()));
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation()) && order.hasDifferentGuestNo()) {
                builder.append(String.format(LOCALE, "    %s: %d\n", app.getString(R.string.customize_order_item_guest_no), itemToPrint.getGuestNo()));
            }
        }

        // Item notes are appended only for active items.
        Note itemNote = order.getOrderItemNote(itemToPrint);

        if (itemNote != null && itemToPrint.isActive()) {
            builder.append(String.format(LOCALE, "    %s\n", itemNote.getText()));
        }

        String examineString = null;

        // The time prefix needs an active item, a status of on_the_way, completed or taken, and
        // both timestamps. Minutes are truncated, so 59 seconds gives 0.
        if (itemToPrint.isActive() && (ProgressStatus.on_the_way == itemToPrint.getProgressStatus() || ProgressStatus.completed == itemToPrint.getProgressStatus() ||
                ProgressStatus.taken == itemToPrint.getProgressStatus()) && itemToPrint.getCompletedAt() != null && itemToPrint.getKitchenNotifiedAt() != null) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(itemToPrint.getCompletedAt().getTime() - itemToPrint.getKitchenNotifiedAt().getTime());
            String elepsedSpentTime;

            // 0 minutes prints "< 1". Anything above 1440 prints "24h+" without the minutes word.
            // Exactly 1440 still prints as a number.
            if (minutes == 0) {
                elepsedSpentTime = "< 1";
                examineString = String.format(Locale.getDefault(), "%s %s %s: %s", app.getString(R.string.printing_print_epos_time), elepsedSpentTime, app.getString(R.string.printer_minutes), builder.toString());
            } else if (minutes > 24 * 60) {
                elepsedSpentTime = "24h+";
                examineString = String.format(Locale.getDefault(), "%s %s: %s", app.getString(R.string.printing_print_epos_time), elepsedSpentTime, builder.toString());
            } else {
                examineString = String.format(Locale.getDefault(), "%s %d %s: %s", app.getString(R.string.printing_print_epos_time), minutes, app.getString(R.string.printer_minutes), builder.toString());
            }

        } else if (itemToPrint.isActive() && (ProgressStatus.on_the_way == itemToPrint.getProgressStatus() || ProgressStatus.completed == itemToPrint.getProgressStatus() ||
                ProgressStatus.taken == itemToPrint.getProgressStatus())) {
            // A qualifying status without both timestamps gets the takeout label as prefix in
            // place of a time.
            examineString = app.getString(R.string.printing_print_epos_takeout) + " " + builder;
        } else if (itemToPrint.isActive()) {
            // Active items in any other status are printed without a prefix.
            examineString = builder.toString();
        }

        if (examineString != null) {
            // The whole text, including its embedded newlines, is passed to splitStringByNumbers
            // with maxLength, and each returned piece becomes one form line.
            List<String> examineStringsList = PBLStringUtils.splitStringByNumbers(examineString, maxLength);

            for (String line : examineStringsList) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, line));
            }
        }
    }
}
