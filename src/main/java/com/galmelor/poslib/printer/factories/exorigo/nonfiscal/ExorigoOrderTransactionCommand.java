/*
 * Assembles a trial, non-fiscal order printout as an ordered list of printer command objects and
 * sends nothing itself. getCommands calls initMessage, which replaces the commands list and fills
 * it in print order: status, start, centred title, header, items, dashed line, total, optional
 * cashier and signature block, thank-you line, optional barcode, end and app print confirmation.
 * The print helpers all append to that shared list with the same report and line codes, so they
 * work only after initMessage has created it. Printer modes decide which optional blocks appear,
 * and hotelReceipt, set at the start of each build, switches to the hotel layout.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ExorigoOrderTransactionCommand{

    public Context context;
    public Printer printer;
    public Order order;

    public OrderPrintType printType;
    /**
     * Report code "50" and line code "11" are passed to every line command built here.
     */
    public String reportCode = "50";
    public String lineCode = "11";

    /**
     * Raw list of AbstractCommand objects; initMessage replaces it on each call, and it is null
     * before the first call.
     */
    public List commands;

    /**
     * Width in characters used for centring, wrapping and shortening item lines.
     */
    public int maxLineLength = 40;

    /**
     * Set only inside initMessage from the current order client, and read by printHeader.
     */
    public boolean hotelReceipt = false;

    /**
     * The print type is fixed to trial, and the location argument is not stored.
     */
    public ExorigoOrderTransactionCommand(Printer printer, Order order, Location location, Context context){
        printType = OrderPrintType.trial;
        this.printer = printer;
        this.order = order;
        this.context = context;
    }

    /**
     * Pads on the left only, with half of the spare width rounded down, and adds nothing on the
     * right. Example: an 11-character text at width 40 gets (40 - 11) / 2 = 14 spaces, giving 25
     * characters. A text longer than the width gives a negative count, so it comes back unchanged.
     */
    public static String addSpacesAroundStrings(String text, int maxLineLength) {
        StringBuilder outputStr = new StringBuilder();

        int outputStrPrefixLength = (maxLineLength-text.length())/2;
        for(int i = 0; i < outputStrPrefixLength; i++) {
            outputStr.append(" ");
        }
        outputStr.append(text);

        return outputStr.toString();
    }

    /**
     * Uses the cashier's short name or email after fiscal sanitizing, and falls back to the
     * empty-data placeholder when the order has no cashier.
     */
    public final void printCashier(){
        String cashierInfo = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? context.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());

        // Sanitizing can leave nothing, so the placeholder is used in that case as well.
        if (cashierInfo.isEmpty()) cashierInfo = context.getString(R.string.clients_data_empty);
        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                context.getString(R.string.printing_print_epos_cashier) + ": " + cashierInfo
        ));
    }

    /**
     * Adds one line command per piece that splitStringByNumbers returns for the width; an empty
     * list adds nothing.
     */
    public final void printWrapped(String text){
        List<String> split = PBLStringUtils.splitStringByNumbers(text, maxLineLength);
        for (String splitString : split) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    printType,
                    splitString
            ));
        }
    }

    /**
     * Any failure is only logged, for example a bad payload. Lines already
     * added stay in the list, so the block can be cut short without its closing empty line.
     */
    public final void printClientData(Client client) {
        // The block opens with an empty line. The name is preferred over the email, and with
        // neither no name line is printed.
        try {
            commands.add(new ExorigoNFEmptyLineCommand(
                    printer,
                    reportCode,
                    printType
            ));

            if(!TextUtils.isEmpty(client.getSanitizedName())) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        client.getSanitizedName()
                ));
            } else if(!TextUtils.isEmpty(client.getEmail())) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        client.getEmail()
                ));
            }

            // From printHeader this runs only for hotel receipts, where initMessage saw a non-null
            // payload.
            JSONObject jsonObject = new JSONObject(client.getPayload());
            String payloadValue;

            // optString gives an empty string when a key is absent, so that line is skipped.
            if (!TextUtils.isEmpty(payloadValue = jsonObject.optString("Symbol"))) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        context.getString(R.string.clients_data_symbol_hint).toUpperCase() + ' ' + payloadValue
                ));
            }

            if (!TextUtils.isEmpty(payloadValue = jsonObject.optString("ReservationsID"))) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        context.getString(R.string.clients_data_reservation_hint).toUpperCase() + ' ' + payloadValue
                ));
            }

            if (!TextUtils.isEmpty(payloadValue = jsonObject.optString("Group"))) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        context.getString(R.string.clients_data_group_hint).toUpperCase() + ' ' + payloadValue
                ));
            }

            // The end date is printed in the reversed format produced by getDateStringReverse.
            if (client.getAvailableEndsAt() != null) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        printType,
                        context.getString(R.string.clients_data_date_to_hint).toUpperCase() + ' ' + PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt())
                ));
            }

            commands.add(new ExorigoNFEmptyLineCommand(
                    printer,
                    reportCode,
                    printType
            ));
        } catch (Exception e) {
            // The exception is swallowed, so the rest of the receipt is still built.
            Log.e(ExorigoOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }

    /**
     * The date and time are taken when the list is built, not when the printer prints.
     */
    public final void printHeader(){
        String dateTimeString = PBLUtils.formatCurrentDateTime();
        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                context.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)
        ));
        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                context.getString(R.string.printing_print_epos_date) + " " + dateTimeString
        ));

        if(hotelReceipt) {
            // initMessage sets hotelReceipt only after checking that the order client and its
            // client are non-null, so these calls are covered.
            printClientData(order.getOrderClient().getClient());
        }

        Note note = order.getOrderNote();
        // Needs a note with non-empty text and NOTE_ON_RECEIPT support. The labelled note is
        // wrapped because it can be longer than one line.
        if(note != null && !TextUtils.isEmpty(note.getText()) && printer.supportsMode(Mode.NOTE_ON_RECEIPT)){
            printWrapped(String.format(Locale.getDefault(), "%s %s", context.getString(R.string.clients_data_note_hint),  note.getFormatedTextToPrint()));
        }
    }

    /**
     * Inactive items add nothing, including their members. A mixed pizza prints one priced line
     * plus one wrapped line per active member. A set flagged to print its members individually
     * prints no line of its own and recurses into each member, which goes through the same checks.
     * Any other item prints its priced line and, when it has a description, a wrapped ingredients
     * line.
     */
    public final void printItem(OrderItem item) {
        if(!item.isActive()) return;

        if (item.isMixedPizza()) {
            double rounded = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
            printItemLine(item, rounded);
            for (OrderItem innerItem : item.getActiveSetMembers()) {
                printWrapped(String.format(Locale.getDefault(),"   * %s: %s",
                        innerItem.getItemName(),
                        PBLPrinterUtils.getItemDescriptionFiscal(context, innerItem, true))
                );
            }
        } else if (item.isSet() && item.isPrintItemsIndividually() && item.isNotFiscalPrintItemsIndividually()) {
            for (OrderItem innerItem : item.getSetMembersToIterate()) {
                printItem(innerItem);
            }
        } else {
            String itemDescription = PBLPrinterUtils.getItemDescriptionFiscal(context, item, true);
            double price = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
            printItemLine(item, price);
            if(itemDescription.length() > 0) {
                printWrapped(String.format(Locale.getDefault(),"   %s: %s",
                        context.getString(R.string.customize_order_item_dialog_fragment_ingredients),
                        itemDescription)
                );
            }
        }
    }

    /**
     * Shortens the name so the printed line fits the width; the measured line has a leading space
     * that the printed text lacks. Example: a 45-character name at price 12.50 measures 1 + 45 + 1
     * + 5 = 52, so excedent is 12. Since 13 < 34, the name keeps 32 characters plus "." and the
     * printed line is 33 + 1 + 5 = 39 characters. When that cut would leave too little, the first
     * 12 characters plus "..." are kept instead.
     */
    public final void printItemLine(OrderItem item, double price) {
        String itemName = PBLPrinterUtils.getOrderItemString(item, false, context, printType, QuantityType.normal);
        String priceString = String.format(Locale.getDefault(), "%.2f", price);
        String line = String.format(Locale.getDefault(), " %s %.2f", itemName, price);

        int excedent = line.length() - maxLineLength;
        if (excedent > 0) {
            if (excedent + 1 < itemName.length() - 11) {
                itemName = itemName.substring(0, itemName.length() - (1 + excedent)) + ".";
            } else {
                itemName = itemName.substring(0, 12) + "...";
            }
        }

        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                itemName + " " + priceString
        ));
    }

    /**
     * Rebuilds the list on every call, which also reloads the order client, and returns the raw
     * list as List<AbstractCommand>.
     */
    public List<AbstractCommand> getCommands() {
        initMessage();
        return commands;
    }

    public void initMessage() {
        // A fresh list is made each time, so a list returned by an earlier call is not modified.
        commands = new LinkedList<>();
        hotelReceipt = false;
        // refresh() reloads the client before its source and payload are checked. hotelReceipt is
        // reset to false first, so it reflects only the current order client.
        if(printer.supportsMode(Mode.HOTEL_RECEIPT) && order.getOrderClient() != null && order.getOrderClient().getClient() != null) {
            order.getOrderClient().getClient().refresh();
            if(order.getOrderClient().getClient().getSource() == PushableAbstractBean.Source.kwhotel && order.getOrderClient().getClient().getPayload() != null) {
                hotelReceipt = true;
            }
        }

        // The status is queried before the non-fiscal printout is started.
        commands.add(new ExorigoStatusCommand(
                printer,
                order,
                printType
        ));
        commands.add(new ExorigoNFStartCommand(
                printer,
                reportCode,
                order,
                printType
        ));
        // The centred title is the hotel receipt title or the test order title.
        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                addSpacesAroundStrings(
                        hotelReceipt ? context.getString(R.string.settings_printer_hotel_receipt) : context.getString(R.string.printing_print_epos_test_order),
                        maxLineLength
                )
        ));
        commands.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));
        printHeader();
        List<OrderItem> items = order.getOrderItems(true);
        for (OrderItem item : items) {
            printItem(item);
        }
        commands.add(new ExorigoNFDashLineCommand(
                printer,
                reportCode,
                printType
        ));
        // The cast needs context to be the POSlibApp instance. Adding 0.0 turns a negative zero
        // into positive zero, so a zero total prints as 0.00 rather than -0.00.
        commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                context.getString(R.string.printing_print_epos_to_pay) + ": " + String.format(Locale.getDefault(), "%s %.2f", ((POSlibApp)context).getLocationCurrency(), order.getGrossPriceTotal() + 0.0)
        ));

        // The cashier line is added only when the printer supports CASHIER_NAME.
        if(printer.supportsMode(Mode.CASHIER_NAME)) {
            printCashier();
        }

        if(hotelReceipt) {
            // signature confirmation for hotel receipt
            commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, printType));
            // Two empty lines leave room for the signature above the dashed line, and the centred
            // caption goes below it.
            commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, printType));
            commands.add(new ExorigoNFDashLineCommand(printer, reportCode, printType));
            commands.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                printType,
                addSpacesAroundStrings(
                        context.getString(R.string.cash_report_entry_sign),
                        maxLineLength
                )

            ));
        }

        // The format gets an empty argument. A result longer than the width is dropped rather than
        // wrapped.
        String thankYouString = String.format(context.getString(R.string.printing_print_epos_thank_you), "");
        if(thankYouString.length() <= maxLineLength) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    printType,
                    addSpacesAroundStrings(
                            thankYouString,
                            maxLineLength
                    )
            ));
        }
        commands.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));

        // The order's barcode is added only when BARCODE mode is supported.
        if (printer.supportsMode(Mode.BARCODE)) {
            commands.add(new ExorigoNFBarcodeCommand(
                printer,
                reportCode,
                order.getBarcode(),
                printType
            ));
        }

        commands.add(new ExorigoNFEndCommand(
                printer,
                order,
                printType
        ));
        // The app confirmation comes last, after the end command.
        commands.add(new ExorigoAppConfirmPrint(
                printer,
                order,
                printType
        ));
    }

    /**
     * Every field stays unset; printer, order and context must be assigned before getCommands is
     * called.
     */
    public ExorigoOrderTransactionCommand(){}
}
