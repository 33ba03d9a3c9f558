/*
 * Builds the ordered list of printer commands for a Posnet non-fiscal printout that reports an
 * order's completed items, including how long each took to prepare. The constructor reads the
 * printer's modes and calls initMessage. initMessage picks fonts and line width by protocol, then
 * appends a status check, form setup, header, client, note and grouped item lines, a closing
 * sequence and a print confirmation to the commands list. addItemLines turns one order item into
 * form lines, sharing the font fields, line width, largeFont and commands with initMessage.
 * Callers read the result through getCommands, while message itself is set to the null that
 * initMessage returns.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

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
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PosnetCompletedNotificationCommand extends PosnetAbstractCommand {

    public final Order order;
    public final POSlibApp app;
    public final Locale locale = Locale.ENGLISH;
    /**
     * Default font codes and width; initMessage overwrites them only for the old non-fiscal
     * format. On POSNET_P only normalFont and lineWidth are reassigned, to these same values.
     */
    public int normalFont = 711;
    public int headerFont = 711;
    public int itemFont = 711;
    public int lineWidth = 38;
    public final boolean largeFont;

    /**
     * Filled once by initMessage during construction and handed out as is by getCommands.
     */
    public List<AbstractCommand> commands;

    public PosnetCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, OrderPrintType.completed);
        this.order = order;
        this.app = app;
        // Assigned before initMessage runs, because addItemLines passes it to every item line.
        largeFont = printer.supportsMode(Mode.LARGE_FONT);
        this.message = initMessage();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            normalFont = 711;
            lineWidth = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            normalFont = 183;
            headerFont = 183;
            itemFont = 183;
            lineWidth = 28;
        }
        String takeout = app.getResources().getString(R.string.printing_print_epos_takeout);
        commands = new LinkedList<>();

        // The status check is always the first command, ahead of any transaction cancel or form
        // start.
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));
        // On POSNET and POSNET_ONLINE an open transaction is cancelled and a form is started. The
        // matching PosnetSuperFormEndLine is appended near the end for the same two protocols.
        if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
            commands.add(new PosnetTransactionCancelCommand(printer, type));
        }
        if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
            commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
        }

        // The takeout label is framed with dashes and padded with spaces for the current lineWidth
        // and headerFont, for example 38 characters in the default layout.
        commands.add(new PosnetSuperFormLine(printer, headerFont, PosnetAbstractCommand.addSpacesAroundStrings("- " + takeout + " -", lineWidth, headerFont), type));
        commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));
        // The printer name line needs both a non-empty name and the NAME mode.
        if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME))
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printer_settings_printer_name), printer.getPrinterName(), type));

        commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_date), PBLUtils.formatDateTime(order.getUpdatedAt()), type));
        commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_transaction_epos_id), PBLPrinterUtils.getResetTransactionId(order, printer), type));
        // The check is greater than -1, so a secondary order number of 0 is still printed.
        if (order.getSecondaryOrderNo() > -1)
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_short_order_no), String.valueOf(order.getSecondaryOrderNo()), type));

        if (order.hasPagerNo())
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_short_pager_no), String.valueOf(order.getPagerNo()), type));

        commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.order_history_print_kitchen).toUpperCase(), type));
        OrderClient clientToPrint = order.getClientToPrint();

        // With a client to print, the street and city line is added when available. Otherwise the
        // order's own client only supplies the buyer line, with no address. In both cases the type
        // line is always printed, while the buyer line is skipped when the sanitized info is null.
        if (clientToPrint != null) {
            String clientData = PBLUtils.getSanitizedClientInfo(clientToPrint, app);
            if (clientData != null)
                commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_buyer), clientData, type));
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_type), PBLStringUtils.getTargetStringForPrinters(locale, order, app), type));
            String clientAddress = clientToPrint.getSanitizedStreetAndCity();
            if (clientAddress != null)
                commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_address), clientAddress, type));
        } else {
            String clientData = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
            if (clientData != null)
                commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_buyer), clientData, type));
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_type), PBLStringUtils.getTargetStringForPrinters(locale, order, app), type));
        }
        Note orderNote = order.getOrderNote();
        if (orderNote != null) {
            String realText = orderNote.getFormatedTextToPrint();
            // A note longer than 20 characters keeps its first 20 characters beside the comments
            // label. The rest goes through splitStringByNumbers with lineWidth, and each piece is
            // printed in headerFont. For example, a 50-character note gives a 20-character
            // labelled part and a 30-character remainder. A note of exactly 20 characters stays on
            // the labelled line.
            if (realText.length() > 20) {
                String startNote = realText.substring(0, 20);
                String endNote = realText.substring(20);

                commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_comments), startNote, type));
                for (String line : PBLStringUtils.splitStringByNumbers(endNote, lineWidth)) {
                    commands.add(new PosnetSuperFormLine(printer, headerFont, line, type));
                }
            } else
                commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.printing_print_epos_comments), orderNote.getFormatedTextToPrint(), type));
        }
        // A guest count line appears only for two or more guests.
        if (order.getGuestsNumber() > 1) {
            commands.add(new PosnetSuperFormLine(printer, normalFont, app.getString(R.string.guest_count, Integer.valueOf(order.getGuestsNumber())), type));
        }
        commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));
        // The TreeMap keeps serving order numbers in ascending order, so the course sections below
        // print in that order.
        Map<Integer, List<OrderItem>> orderItemsMap = new TreeMap<>();
        // ORDER ITEMS
        List<OrderItem> orderItems = order.getOrderItems(true);

        for (OrderItem oi : orderItems) {
            // Items with a place type are grouped under their serving order. An item without one
            // is kept only if at least one of its set members has a place type. In that case the
            // parent item itself is added, under the parent's serving order, and the break stops
            // it from being added once per member.
            if (oi.getPlaceType() != PlaceType.none) {
                List<OrderItem> servingOrderItems = orderItemsMap.get(oi.getServingOrder());
                if (servingOrderItems == null) {
                    servingOrderItems = new LinkedList<>();
                    orderItemsMap.put(oi.getServingOrder(), servingOrderItems);
                }
                servingOrderItems.add(oi);
            } else {

                for (OrderItem setMember : oi.getSetMembersToIterate()) {
                    if (PlaceType.none != setMember.getPlaceType()) {
                        List<OrderItem> servingOrderItems = orderItemsMap.get(oi.getServingOrder());
                        if (servingOrderItems == null) {
                            servingOrderItems = new LinkedList<>();
                            orderItemsMap.put(oi.getServingOrder(), servingOrderItems);
                        }

                        servingOrderItems.add(oi);
                        break;
                    }
                }
            }
        }

        // With exactly one serving group, the loop below just picks up its only key. A section
        // header is printed only when that key is above 1. With several groups, every group gets a
        // header such as "---[ 2 ]---". An empty map goes to the else branch and prints no items.
        if (orderItemsMap.size() == 1) {
            int trackNo = 1;
            for (Integer servingNumber : orderItemsMap.keySet()) {
                trackNo = servingNumber;
            }
            if (trackNo > 1)
                commands.add(new PosnetSuperFormLine(printer, normalFont, String.format(locale, "---[ %d ]---", trackNo), type));
            for (OrderItem oi : orderItemsMap.get(trackNo)) {
                addItemLines(oi);
            }
        } else {
            for (Integer servingNumber : orderItemsMap.keySet()) {
                commands.add(new PosnetSuperFormLine(printer, normalFont, String.format(locale, "---[ %d ]---", servingNumber), type));
                for (OrderItem oi : orderItemsMap.get(servingNumber)) {
                    addItemLines(oi);
                }
            }

        }

        commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));

        // POSNET and POSNET_ONLINE close the form started earlier. POSNET_P has no form, so three
        // blank lines are fed instead. Any other protocol gets neither before the confirmation
        // command.
        if (printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
            commands.add(new PosnetSuperFormEndLine(printer));
        } else if (printer.getProtocol() == Printer.Protocol.POSNET_P) {

            commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, normalFont, "\n", type));
        }
        commands.add(new PosnetAppConfirmPrint(printer, order, type));

        // The printout lives entirely in commands, so no single message string is produced.
        return null;
    }

    private void addItemLines(OrderItem oi) {

        // Builds the item text as the item line followed by its details, then chooses a prefix and
        // font from the item's state.
        String on = PBLPrinterUtils.getOrderItemString(oi, false, app, type) + "\n";
        StringBuilder sb = new StringBuilder(on);
        // For mixed pizzas and sets, each active member with a place type is listed with an
        // asterisk, followed by its description lines when it has one.
        if (oi.isMixedPizza() || oi.isSet()) {

            for (OrderItem soi : oi.getActiveSetMembers()) {

                if (soi.getPlaceType() != PlaceType.none) {
                    String setOnD = PBLPrinterUtils.getItemDescription(app, soi, printer);
                    if (setOnD.length() > 0)
                        sb.append(String.format(locale, "  * %s:\n%s", soi.getItemName(), setOnD));
                    else
                        sb.append(String.format(locale, "  * %s\n", soi.getItemName()));
                }
            }

            // In sets, a portions line is printed when there are more than one and not exactly 8
            // slices. In the plain-item branch below, 8 slices are still printed if the item is
            // not a pizza.
            if (oi.getPizzaSlices() > 1 && oi.getPizzaSlices() != 8) {
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_portions), oi.getPizzaSlices()));
            }
            if (oi.getPlatesCount() > 1)
                sb.append(String.format(locale, "   %s: %d\n", app.getString(R.string.printer_kitchen_plates), oi.getPlatesCount()));

            // A per-item guest number is printed only when the multiple_guests module check passes
            // and the order has differing guest numbers.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation())) {
                if (order.hasDifferentGuestNo())
                    sb.append(String.format(locale, "  %s: %d\n", app.getString(R.string.customize_order_item_guest_no), oi.getGuestNo()));
            }
        } else {
            String onD = PBLPrinterUtils.getItemDescription(app, oi, printer);
            sb.append(onD);
            if (oi.getPizzaSlices() > 1)
                if (oi.getPizzaSlices() != 8 || !oi.isPizza())
                    sb.append(String.format(locale, "  %s: %d\n", app.getString(R.string.printer_kitchen_portions), oi.getPizzaSlices()));
            if (oi.getPlatesCount() > 1)
                sb.append(String.format(locale, "  %s: %d\n", app.getString(R.string.printer_kitchen_plates), oi.getPlatesCount()));

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, app.getCurrentLocation())) {
                if (order.hasDifferentGuestNo())
                    sb.append(String.format(locale, "  %s: %d\n", app.getString(R.string.customize_order_item_guest_no), oi.getGuestNo()));
            }
        }
        String orderItemLine = sb.toString();
        int fontSize;
        // Active items that are on the way, completed or taken, and that have both timestamps, are
        // prefixed with their preparation time. toMinutes truncates: 59 seconds gives 0 and prints
        // "< 1". 90 seconds gives 1. Anything over 1440 minutes prints "24h+". These three strings
        // are formatted with the device's default locale rather than the locale field.
        if (oi.isActive() && (ProgressStatus.on_the_way == oi.getProgressStatus()
                || ProgressStatus.completed == oi.getProgressStatus()
                || ProgressStatus.taken == oi.getProgressStatus()) && oi.getCompletedAt() != null && oi.getKitchenNotifiedAt() != null) {
            long diffInMillisec = oi.getCompletedAt().getTime() - oi.getKitchenNotifiedAt().getTime();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillisec);
            String timeString;
            if (minutes == 0)
                timeString = String.format(Locale.getDefault(), "%s %s %s: %s", app.getString(R.string.printing_print_epos_time), "< 1", app.getString(R.string.printer_minutes), sb);
            else if (minutes > 24 * 60)
                timeString = String.format(Locale.getDefault(), "%s %s: %s", app.getString(R.string.printing_print_epos_time), "24h+", sb);
            else
                timeString = String.format(Locale.getDefault(), "%s %d %s: %s", app.getString(R.string.printing_print_epos_time), minutes, app.getString(R.string.printer_minutes), sb);

            fontSize = itemFont;
            orderItemLine = timeString;
        } else if (oi.isActive() && (ProgressStatus.on_the_way == oi.getProgressStatus()
                || ProgressStatus.completed == oi.getProgressStatus()
                || ProgressStatus.taken == oi.getProgressStatus())) {
            String timeString = app.getString(R.string.printing_print_epos_takeout) + " " + sb;
            fontSize = itemFont;
            orderItemLine = timeString;
        } else if (oi.isActive()) {
            fontSize = headerFont;
            orderItemLine = sb.toString();
        } else {
            orderItemLine = null;
            fontSize = normalFont;
        }

        Note on_note = order.getOrderItemNote(oi);
        // An item note is appended after the item text, indented by four spaces, and only for
        // active items.
        if (on_note != null && oi.isActive()) {
            orderItemLine = orderItemLine + String.format(locale, "    %s\n", on_note.getFormatedTextToPrint());
        }
        if (orderItemLine != null) {
            List<String> lines = PBLStringUtils.splitStringByNumbers(orderItemLine, lineWidth);
            // Fonts are compared by value. With the default codes itemFont equals headerFont, so
            // timed and takeout lines also match this test. Every piece from splitStringByNumbers
            // becomes its own form line carrying largeFont.
            if (fontSize == headerFont) {
                for (String line : lines) {
                    commands.add(new PosnetSuperFormLine(printer, fontSize, line, type, largeFont));
                }
            } else {

                for (String line : lines) {
                    commands.add(new PosnetSuperFormLine(printer, fontSize, line, type, largeFont));
                }
            }
        }
    }

}
