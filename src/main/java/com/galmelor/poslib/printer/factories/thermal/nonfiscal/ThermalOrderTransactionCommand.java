/*
 * Builds the command list for a non-fiscal thermal order printout, either the trial receipt or,
 * for hotel clients, a hotel receipt. initMessage first decides hotel mode and the form codes. It
 * then queues a totalizer status read, the form start, a centred header, order info, one or more
 * lines per item, the amount to pay, optional cashier and signature lines, a thank-you line, the
 * form end and a print confirmation. isHotel, formNumber, formHeader and formLine are set on the
 * instance by initMessage and read by the append helpers, so those helpers depend on it having
 * run. Unlike the refund printout, the result is returned as a plain list rather than a
 * Transaction.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ThermalOrderTransactionCommand {

    public Printer printer;
    public Order order;
    /**
     * Form codes passed to every command; initMessage replaces them with 22, 2 and 14 for
     * old-format printers. addSpacesAroundStrings also reads formNumber to pick its centring
     * style.
     */
    public int formNumber = 42;
    public int formHeader = 0;
    public int formLine = 69;
    public int maxLength = 31;
    public POSlibApp app;
    /**
     * Set only by initMessage. When true, it switches the header text and adds the client block
     * and the signature line.
     */
    public boolean isHotel = false;
    /**
     * Print type passed to every command; only the three-argument constructor sets it, to trial.
     */
    public OrderPrintType type;

    /**
     * Leaves printer, order, app and type null; they must be assigned before initMessage is
     * called.
     */
    public ThermalOrderTransactionCommand() {

    }

    public ThermalOrderTransactionCommand(Printer printer, Order order, POSlibApp app) {
        type = OrderPrintType.trial;
        this.order = order;
        this.printer = printer;
        this.app = app;
    }

    public List<AbstractCommand> initMessage() {
        List<AbstractCommand> result = new LinkedList<>();

        // check hotel mode
        if (printer.supportsMode(Mode.HOTEL_RECEIPT)
                && order.getOrderClient() != null && order.getOrderClient().getClient() != null) {
            //refresh it - just in case:
            order.getOrderClient().getClient().refresh();

            // only for KWHotel clients with a payload
            if (order.getOrderClient().getClient().getSource() == PushableAbstractBean.Source.kwhotel) {

                // Hotel mode requires the printer's HOTEL_RECEIPT mode, a client linked to the
                // order, a kwhotel source and a non-null payload. These checks are read after
                // refresh() is called on the client.
                if (order.getOrderClient().getClient().getPayload() != null) {
                    isHotel = true;
                }
            }
        }

        // Besides the form codes, this switch also changes how addSpacesAroundStrings places the
        // header and divider text.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            // override
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }


        // first we read totals:
        NovitusStatusTotalizersCommand statusCmd = new NovitusStatusTotalizersCommand(printer, order);
        result.add(statusCmd);


        // then prepare message
        ThermalStartFormCommand startCmd = new ThermalStartFormCommand(printer, formNumber, formHeader, order, type);
        result.add(startCmd);

        ThermalEmptyLineFormCommand emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // header
        String orderText = app.getString(R.string.printing_print_epos_test_order);
        // For hotel receipts the test-order title is replaced by the hotel receipt title.
        if (isHotel) {
            orderText = app.getString(R.string.settings_printer_hotel_receipt);
        }

        ThermalFormLineCommand headerCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, addSpacesAroundStrings(orderText, maxLength));
        result.add(headerCmd);

        // empty line
        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // append order info:
        appendOrderInfo(result);

        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        List<OrderItem> orderItems = order.getOrderItems(true);
        for (OrderItem item : orderItems) {
            appendOrderItem(result, item);
        }

        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        ThermalFormLineCommand lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, addSpacesAroundStrings("-----------------------", maxLength));
        result.add(lineCmd);

        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // Adding 0D gives %.2f a primitive double. The amount printed is the order's gross total,
        // preceded by the currency.
        lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_to_pay) + ": " + String.format(Locale.getDefault(), "%s %.2f", app.getLocationCurrency(), order.getGrossPriceTotal() + 0D));
        result.add(lineCmd);

        // The cashier line is printed only for printers with the CASHIER_NAME mode.
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            // empty line
            emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
            result.add(emptyCmd);
            appendCashier(result);
        }

        if (isHotel) {
            emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
            result.add(emptyCmd);

            emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
            result.add(emptyCmd);

            // The hotel receipt ends with two empty lines, a dotted line and a centred signature
            // caption.
            lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, addSpacesAroundStrings("- - - - - - - - - - - - - -", maxLength));
            result.add(lineCmd);

            lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_sign), maxLength));
            result.add(lineCmd);
        }

        // The thank-you resource is formatted with an empty argument. When it is longer than
        // maxLength it is dropped entirely rather than wrapped.
        String thankYou = String.format(app.getString(R.string.printing_print_epos_thank_you), "");
        if (thankYou.length() <= maxLength) {
            lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, addSpacesAroundStrings(thankYou, maxLength));
            result.add(lineCmd);
        }

        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // end message
        ThermalEndFormCommand endCmd = new ThermalEndFormCommand(printer, formNumber, null, order, type, AlertType.fiscalizationAlert, 0.0);
        result.add(endCmd);


        result.add(new ThermalAppConfirmPrint(printer, order, type));
        return result;
    }

    /**
     * Prints the transaction id and the current date and time, not the order's creation time. The
     * hotel client block follows when isHotel is set, then the order note, wrapped to maxLength,
     * if the printer supports NOTE_ON_RECEIPT.
     */
    public final void appendOrderInfo(List<AbstractCommand> result) {
        String date = PBLUtils.formatCurrentDateTime();

        //orderno
        String number = app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer);
        ThermalFormLineCommand lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, number);
        result.add(lineCmd);

        // date
        String full = app.getString(R.string.printing_print_epos_date) + " " + date;
        lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, full);
        result.add(lineCmd);

        if (isHotel) {
            appendHotelClientInfo(result, order.getOrderClient().getClient());
        }

        Note note = order.getOrderNote();
        if (note != null && !TextUtils.isEmpty(note.getText()) && printer.supportsMode(Mode.NOTE_ON_RECEIPT)) {
            String description = String.format(Locale.getDefault(), "%s %s", app.getString(R.string.clients_data_note_hint), note.getText());
            appendDescription(result, description);
        }
    }

    /**
     * Prints the client's name or, failing that, the email, then the Symbol, ReservationsID and
     * Group values from the JSON payload and the stay end date, each labelled with an upper-cased
     * hint. optString returns an empty string for a missing key, so absent fields produce no line.
     * Any exception, such as a payload that is not valid JSON, is logged and ends the block early.
     * Lines already added stay in result and the closing empty line is omitted.
     */
    public final void appendHotelClientInfo(List<AbstractCommand> result, Client client) {
        try {
            // empty line
            ThermalEmptyLineFormCommand emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
            result.add(emptyCmd);

            ThermalFormLineCommand lineCmd;

            if (!TextUtils.isEmpty(client.getName())) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, client.getName());
                result.add(lineCmd);
            } else if (!TextUtils.isEmpty(client.getEmail())) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, client.getEmail());
                result.add(lineCmd);
            }

            // get extra json
            JSONObject payload = new JSONObject(client.getPayload());

            String symbol = payload.optString("Symbol");
            if (!TextUtils.isEmpty(symbol)) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.clients_data_symbol_hint).toUpperCase() + " " + symbol);
                result.add(lineCmd);
            }

            String reservationId = payload.optString("ReservationsID");
            if (!TextUtils.isEmpty(reservationId)) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.clients_data_reservation_hint).toUpperCase() + " " + reservationId);
                result.add(lineCmd);
            }

            String group = payload.optString("Group");
            if (!TextUtils.isEmpty(group)) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.clients_data_group_hint).toUpperCase() + " " + group);
                result.add(lineCmd);
            }

            // available ends at:
            if (client.getAvailableEndsAt() != null) {
                lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.clients_data_date_to_hint).toUpperCase() + " " + PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt()));
                result.add(lineCmd);
            }

            // empty line
            emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
            result.add(emptyCmd);
        } catch (Exception e) {
            Log.e(ThermalOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }

    /**
     * Chooses the layout for one active item. A mixed pizza prints its own priced line, then each
     * active member with its description but no price. A set flagged to print members individually
     * recurses into each member, so nested sets unfold the same way. Any other item prints a
     * priced line and, if present, its ingredients description wrapped to maxLength.
     */
    public final void appendOrderItem(List<AbstractCommand> result, OrderItem item) {

        // just to be sure
        if (!item.isActive()) {
            return;
        }

        if (item.isMixedPizza()) {
            double priceTotal = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
            appendOrderItem(result, item, priceTotal);

            for (OrderItem pizzaItem : item.getActiveSetMembers()) {
                String text = String.format(Locale.getDefault(), "   * %s: %s", pizzaItem.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(app, pizzaItem, true));
                appendDescription(result, text);
            }
        } else if (item.isSet() && item.isPrintItemsIndividually() && item.isNotFiscalPrintItemsIndividually()) {
            List<OrderItem> members = item.getSetMembersToIterate();
            for (OrderItem member : members) {
                appendOrderItem(result, member);
            }
        } else {
            String itemDescription = PBLPrinterUtils.getItemDescriptionFiscal(app, item, true);
            // The gross total with the global discount is rounded before it is printed with two
            // decimals.
            double priceTotal = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
            appendOrderItem(result, item, priceTotal);

            if (itemDescription.length() > 0) {
                String text = String.format(Locale.getDefault(), "   %s: %s", app.getString(R.string.customize_order_item_dialog_fragment_ingredients), itemDescription);
                appendDescription(result, text);
            }
        }
    }

    /**
     * Always goes through splitStringByNumbers, even for text shorter than maxLength, and adds one
     * form line per returned piece.
     */
    public final void appendDescription(List<AbstractCommand> result, String text) {
        List<String> strings = PBLStringUtils.splitStringByNumbers(text, maxLength);
        for (String s : strings) {
            ThermalFormLineCommand cmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, s);
            result.add(cmd);
        }
    }

    /**
     * Falls back to a placeholder resource string when the order has no cashier.
     */
    public final void appendCashier(List<AbstractCommand> result) {
        String cashierName;
        if (order.getCashier() == null) {
            cashierName = app.getString(R.string.clients_data_empty);
        } else {
            cashierName = order.getCashier().getNameShortOrEmail();
        }
        ThermalFormLineCommand lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_cashier) + ": " + cashierName);
        result.add(lineCmd);
    }

    /**
     * Shortens the item name so that the name and price fit in maxLength; the length check counts
     * a leading space that the printed line does not have. Example with maxLength 31: a
     * 30-character name and price 12.50 give a 37-character check string, difference 6. Since 7 <
     * 19, the name is cut to 23 characters plus a dot and the printed line is 30 characters.
     * Otherwise the first 12 characters plus three dots are kept.
     */
    public final void appendOrderItem(List<AbstractCommand> result, OrderItem item, double priceTotal) {
        String name = PBLPrinterUtils.getOrderItemString(item, false, app, type, QuantityType.normal);
        String description = String.format(Locale.getDefault(), " %s %.2f", name, priceTotal);

        if (description.length() > maxLength) {
            int difference = description.length() - maxLength;
            if (difference + 1 < name.length() - 11) {
                name = name.substring(0, name.length() - 1 - difference) + ".";
            } else {
                name = name.substring(0, 12) + "...";
            }
        }
        // Only the price string is rebuilt here; the printed line is the possibly shortened name,
        // a space and the price.
        description = String.format(Locale.getDefault(), "%.2f", priceTotal);
        ThermalFormLineCommand lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, type, name + " " + description);
        result.add(lineCmd);
    }

    /**
     * Centres text differently depending on the form. With form 42 the text comes first, followed
     * by nine spaces if they fit, then (length − text length) / 2 spaces, e.g. "ABC" at 31 gets 9
     * + 14 trailing spaces. Otherwise (length − text length − 6) / 2 spaces go before the text,
     * e.g. 11 for "ABC". That count turns negative for text longer than length − 6, and then no
     * spaces are added.
     */
    public final String addSpacesAroundStrings(String text, int length) {
        StringBuilder result = new StringBuilder();
        if (formNumber == 42) {
            result.append(text);
            if (text.length() + 9 <= length) {
                result.append("         ");
            }
            for (int i = 0; i < (length - text.length()) / 2; i++) {
                result.append(" ");
            }
        } else {
            int spacesLength = (length - (text.length() + 6)) / 2;
            for (int i = 0; i < spacesLength; i++) {
                result.append(" ");
            }
            result.append(text);
        }
        return result.toString();
    }
}
