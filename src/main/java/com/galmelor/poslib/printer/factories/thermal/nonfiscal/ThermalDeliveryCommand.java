/*
 * Builds the command sequence that prints a non-fiscal delivery slip on a thermal printer.
 * initMessage fills one list of AbstractCommand objects in print order and wraps it in a
 * Transaction: a totalizer status command, the form start, a centered target banner, then
 * predicted time, order info, client address, location, a dashed separator, the items, another
 * separator, and the payment and total lines. After that come the form end, an optional barcode
 * block and a print confirmation. The append methods all add to that same list and read the shared
 * layout fields formNumber, formLine and maxLength, so initMessage settles those values before
 * calling any of them.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.welroria.generated.UserTableWelroRia;

/**
 * Holds the printer, order, order client and app context passed to the constructor; all fields are
 * public and mutable, and initMessage changes the layout fields on the instance itself.
 */
public class ThermalDeliveryCommand {
    public OrderClient client;
    public Order order;
    public POSlibApp context;
    /**
     * Default layout values, used unless the printer supports the old non-fiscal format; in that
     * case initMessage overwrites them with 22, 2 and 14.
     */
    public int formNumber = 42;
    public int formHeader = 0;
    public int formLine = 69;
    public Printer printer;
    /**
     * Characters per printed line; every wrap below splits at this width, and both banners are
     * padded to it.
     */
    public int maxLength = 31;
    /**
     * Used only by String.format in appendOrderItem, so the formatting does not depend on the
     * device locale.
     */
    public final Locale LOCALE = Locale.US;
    /**
     * Passed to every form start, form line, form end and confirmation command built by this
     * class.
     */
    public OrderPrintType orderPrintType = OrderPrintType.delivery;
    public Location location;


    public ThermalDeliveryCommand(Printer printer, Order order, OrderClient client, POSlibApp context) {
        this.printer = printer;
        this.order = order;
        this.client = client;
        this.context = context;
        // The location is read once here; appendLocationInfo prints the name and phone of this
        // captured object.
        this.location = context.getCurrentLocation();
    }


    /**
     * Builds the whole slip and returns it as one Transaction. The layout fields it changes stay
     * changed on this instance for every later call.
     */
    public Transaction initMessage() {

        // older printers use a different form and line layout
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            // These assignments must come before the first command is built, because each command
            // copies the field values when it is created.
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }

        List<AbstractCommand> cmmlist = new LinkedList<>();

        // Added first, ahead of the form start.
        cmmlist.add(new NovitusStatusTotalizersCommand(printer, order));
        cmmlist.add(new ThermalStartFormCommand(printer, formNumber, formHeader, order, orderPrintType));

        // Banner text such as "- X -" for a target string "X", padded with spaces toward maxLength
        // by addSpacesAroundStrings.
        String trenner = "- " + order.getTarget().getPrintingTargetString(context) + " -";
        trenner = PBLStringUtils.addSpacesAroundStrings(trenner, maxLength, true);
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, trenner));
        cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        appendPredictedAt(cmmlist);
        appendOrderInfo(cmmlist);
        appendClientInfo(cmmlist);
        appendLocationInfo(cmmlist);
        // This 29-character dashed string is padded to the 31-character width once and then reused
        // for both separators around the item list.
        trenner = "- - - - - - - - - - - - - - -";
        trenner = PBLStringUtils.addSpacesAroundStrings(trenner, maxLength, true);
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, trenner));
        appendOrderDetails(cmmlist);
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, trenner));

        appendOrderSummary(cmmlist);


        cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        // The text form is closed here; the barcode block below opens its own form with fixed
        // values rather than the layout fields.
        cmmlist.add(new ThermalEndFormCommand(printer, formNumber, orderPrintType, AlertType.nonFiscalizationAlert));

        // ================= Barcode ============================
        if (printer.supportsMode(Mode.BARCODE)) {

            // Uses the literals 22 and 2 whatever layout mode initMessage chose, matching only the
            // old-format form number and header.
            cmmlist.add(new ThermalNFHeaderCommand(22, 2, printer, order));

            cmmlist.add(new ThermalNFBarcodeCommand(printer, order.getBarcode()));

            cmmlist.add(new ThermalNFEndCommand(22, printer));
        }
        //======================================================

        cmmlist.add(new ThermalAppConfirmPrint(printer, order, orderPrintType));
        return new Transaction(cmmlist);
    }

    /**
     * At most one payment line is added: the paid payment type if PBLStringUtils returns one,
     * otherwise the requested payment method's short name, otherwise no line. The amount-to-pay
     * line is added in every case.
     */
    public final void appendOrderSummary(List<AbstractCommand> cmmlist) {
        String paymentString = PBLStringUtils.getPaymentTypeString(order);

        String s = null;

        if (paymentString != null) {
            s = context.getString(R.string.printing_print_epos_payment_type) + " " + paymentString;
        } else if (order.getRequestedPaymentMethod() != null) {
            // refresh() runs on the requested method before its short name is read in the next
            // line.
            order.getRequestedPaymentMethod().refresh();
            s = context.getString(R.string.recommended_payment_type_title) + " " + order.getRequestedPaymentMethod().getShortName();
        }

        if (s != null) {
            int length = s.length();
            // Worked example: a 40-character line prints its first 31 characters, then the
            // remaining 9 go to splitStringByNumbers and print as one more line.
            if (length > maxLength) {
                String substring = s.substring(0, maxLength);
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, substring));

                String ss = s.substring(maxLength);
                List<String> strings = PBLStringUtils.splitStringByNumbers(ss, maxLength);

                for (String sss : strings) {
                    cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, sss));
                }
            } else {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, s));

            }
        }
        // The total line is not wrapped, even if the label and amount together exceed maxLength.
        String numberStr = context.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), context);
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, numberStr));
    }

    public final void appendOrderDetails(List<AbstractCommand> cmmlist) {
        List<OrderItem> orderItems = order.getOrderItems(true);
        for (OrderItem orderItem : orderItems) {
            appendOrderItem(cmmlist, orderItem);
        }
    }

    /**
     * Builds one text block for the item: the item string, a space, the gross total after global
     * discount, and a newline, followed by descriptions. That block is then split at maxLength
     * into form lines.
     */
    public final void appendOrderItem(List<AbstractCommand> cmmlist, OrderItem orderItem) {
        StringBuilder stringBuilder = new StringBuilder(PBLPrinterUtils.getOrderItemString(orderItem, false, context, orderPrintType, QuantityType.normal));
        stringBuilder.append(" ").append(PBLStringUtils.getMoneyStringWithoutCurrency(orderItem.getGrossPriceTotalWithGlobalDiscount())).append("\n");
        // For a mixed pizza, each active set member adds "  * name:" on its own line followed by
        // its description, all inside the parent's block.
        if (orderItem.isMixedPizza()) {
            List<OrderItem> orderItems = orderItem.getActiveSetMembers();
            for (OrderItem orderItem1 : orderItems) {
                String description = PBLPrinterUtils.getItemDescription(context, orderItem1, printer);
                String line = String.format(LOCALE, "  * %s:\n%s", orderItem1.getItemName(), description);
                stringBuilder.append(line);
            }

        } else {
            // For a set printed item by item, each set member is appended through a recursive
            // call, so nested sets are handled the same way. The early return drops the parent
            // text already in stringBuilder, so the set's own name and price line is not printed.
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                for (OrderItem nestedItem : orderItem.getSetMembers()) {
                    appendOrderItem(cmmlist, nestedItem);
                }
                return;
            }
            stringBuilder.append(PBLPrinterUtils.getItemDescription(context, orderItem, printer));
        }
        // The whole block, including the embedded newlines, is passed to splitStringByNumbers as
        // one string.
        List<String> strings = PBLStringUtils.splitStringByNumbers(stringBuilder.toString(), maxLength);
        for (String string : strings) {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, string));
        }


    }

    /**
     * The location name line is always added. The phone line is added only when the phone is
     * non-empty, and a blank line always closes the section.
     */
    public final void appendLocationInfo(List<AbstractCommand> cmmlist) {
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, location.getName()));
        if (!TextUtils.isEmpty(location.getPhone())) {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));
    }

    /**
     * The "delivery to" heading and the closing blank line are added even when client is null. The
     * name is preferred over the email, and only the name is wrapped. Post code and city are
     * joined on one line when both are present; otherwise whichever one is present is printed.
     */
    public final void appendClientInfo(List<AbstractCommand> cmmlist) {
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_delivery_to)));
        if (client != null) {
            if (!TextUtils.isEmpty(client.getName())) {
                appendMultipleLines(cmmlist, client.getName());
            } else if (!TextUtils.isEmpty(client.getEmail())) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, client.getEmail()));
            }
            if (client.hasFullStreet()) {
                appendMultipleLines(cmmlist, client.getFullStreet());
            }
            if (!TextUtils.isEmpty(client.getPostCode()) && !TextUtils.isEmpty(client.getCity())) {
                appendMultipleLines(cmmlist, client.getPostCode() + " " + client.getCity());
            } else if (!TextUtils.isEmpty(client.getCity())) {
                appendMultipleLines(cmmlist, client.getCity());
            } else if (!TextUtils.isEmpty(client.getPostCode())) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, client.getPostCode()));
            }
            // Phone order: the order client's own phone, otherwise the linked client's phone after
            // refresh() (or the empty-data text), otherwise the final branch.
            if (!TextUtils.isEmpty(client.getPhone())) {

                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_phone) + " " + client.getPhone()));

            } else if (TextUtils.isEmpty(client.getPhone()) && client.getClient() != null) {
                client.getClient().refresh();
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getClient().getPhone()) ? context.getString(R.string.clients_data_empty) : client.getClient().getPhone())));
            } else {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getPhone()) ? context.getString(R.string.clients_data_empty) : client.getPhone())));
            }
        }
        cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        // Added only when getPrintClientNote(false) returns true and the client has a non-empty
        // note. The first 20 note characters share a line with the comments label, and the rest
        // wraps at maxLength; a 50-character note gives the label line plus one 30-character line.
        if (PBLPreferencesUtils.getPrintClientNote(false) && client != null && !TextUtils.isEmpty(client.getNote())) {
            String text = client.getNote();
            if (text.length() > 20) {
                String substring = text.substring(0, 20);
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_comments) + " " + substring));
                String ss = text.substring(20);
                List<String> strings = PBLStringUtils.splitStringByNumbers(ss, maxLength);
                for (String sss : strings) {
                    cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, sss));
                }
            } else {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_comments) + " " + text));
            }
            cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        }
    }

    /**
     * Text of 31 characters or fewer becomes a single line. Longer text is passed whole to
     * splitStringByNumbers, with no shorter first line as in the summary.
     */
    public final void appendMultipleLines(List<AbstractCommand> cmmlist, String text) {
        int length = text.length();
        if (length > maxLength) {

            List<String> strings = PBLStringUtils.splitStringByNumbers(text, maxLength);
            for (String ss : strings) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, ss));
            }

        } else {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, text));

        }
    }

    /**
     * A driver line is added only if the order has a driver and the user lookup by that driver's
     * id returns non-null. The transaction id line is always printed, while the source, note and
     * guest lines are optional.
     */
    public final void appendOrderInfo(List<AbstractCommand> cmmlist) {
        if (order.hasDriver()) {
            User driver = UserTableWelroRia.getUser(order.getDriver().getId());
            if (driver != null) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_driver) + " " + driver.getNameOrEmail()));
            }
        }
        cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)));
        if (order.getSource() != null) {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.source_filters_group_title) + " " + PBLStringUtils.getSourceString(order.getSource(), context)));
        }
        if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
            Note note = order.getOrderNote();
            String text = note.getText();
            // Same split as the client note: 20 characters beside the label, and the remainder
            // wrapped at maxLength.
            if (text.length() > 20) {
                String substring = text.substring(0, 20);
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_comments) + " " + substring));
                String ss = text.substring(20);
                List<String> strings = PBLStringUtils.splitStringByNumbers(ss, maxLength);
                for (String sss : strings) {
                    cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, sss));
                }
            } else {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_epos_comments) + " " + note.getText()));
            }
        }
        // A guest count of 0 or 1 prints nothing; the count is formatted into the guest_count
        // string resource.
        if (order.getGuestsNumber() > 1) {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                    context.getString(R.string.guest_count, order.getGuestsNumber())));
        }
        cmmlist.add(new ThermalEmptyLineFormCommand(printer, formNumber));
    }

    /**
     * A fixed prediction prints the predicted_at label with the formatted date, and a countdown
     * prints the predicted_at_to label with the same date format. An asap type or a null date
     * prints the fast label. A non-null date with any prediction type other than these three adds
     * no line.
     */
    public final void appendPredictedAt(List<AbstractCommand> cmmlist) {
        Date predictedAt = order.getPredictedAt();
        if (predictedAt != null) {
            if (order.getPredictionType() == (PredictionType.fixed)) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_predicted_at) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == (PredictionType.countdown)) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_predicted_at_to) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == (PredictionType.asap)) {
                cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_predicted_fast)));
            }
        } else {
            cmmlist.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printing_print_predicted_fast)));
        }
    }

}
