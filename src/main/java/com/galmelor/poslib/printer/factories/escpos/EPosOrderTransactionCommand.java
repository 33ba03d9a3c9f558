/*
 * Builds the whole text of a trial or non-fiscal receipt for one order as a single string of
 * printable text mixed with alignment and weight codes, sized to the printer's paper width. The
 * constructor calls initMessage once. initMessage chooses the line width, decides whether the
 * hotel layout applies, then appends sections in a fixed order: logo, location header, transaction
 * info, items, tax and tip totals, amount to pay, payments, cashier, signature block and closing
 * text. The print helpers write into one shared StringBuilder and read lineWidth, right-aligning
 * values by padding with spaces() measured from the formatted text. When the printer reply cannot
 * be read, a non-fiscalization alert is raised for the order.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Composes the commands for the receipt printing from order
 */

public class EPosOrderTransactionCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public POSlibApp app;
    public Location location;
    public boolean trial;
    /**
     * Starting value only; initMessage overwrites it from the printer's paper width before
     * anything is printed, and spaces() and printWrappedText() both depend on it.
     */
    public int lineWidth = 32;
    public String separatorLine;
    /**
     * Every printed line ends with this, so the line after it starts centred again.
     */
    public final String lineEnd = "\n" + ALIGN_CENTER;
    /**
     * Set inside initMessage before the header is built; the header, transaction info and
     * signature block all read it, so it must be decided first.
     */
    public boolean hotelReceipt = false;

    public EPosOrderTransactionCommand() {
    }

    /**
     * The trial flag selects the print type passed up. Order, location, trial and app are assigned
     * before initMessage runs, because the message is built during construction.
     */
    public EPosOrderTransactionCommand(Printer printer, Order o, Location location, boolean trial, POSlibApp app) {
        super(printer, trial ? OrderPrintType.trial : OrderPrintType.not_fiscal_receipt);
        this.order = o;
        this.location = location;
        this.trial = trial;
        this.app = app;
        message = this.initMessage();
        this.printer = printer;

    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {

        // Any width other than large or medium falls back to the small line length.
        if (printer.getWidth() == Printer.PaperWidth.large)
            lineWidth = Printer.PaperWidth.large.getLineLength();
        else if (printer.getWidth() == Printer.PaperWidth.medium)
            lineWidth = Printer.PaperWidth.medium.getLineLength();
        else
            lineWidth = Printer.PaperWidth.small.getLineLength();

        // The client is refreshed before its source and payload are checked, so the hotel decision
        // uses current data. The hotel layout needs the printer mode, a client with that source,
        // and a non-null payload.
        if (printer.supportsMode(Mode.HOTEL_RECEIPT) && order.getOrderClient() != null && order.getOrderClient().getClient() != null) {
            order.getOrderClient().getClient().refresh();
            if (order.getOrderClient().getClient().getSource() == PushableAbstractBean.Source.kwhotel && order.getOrderClient().getClient().getPayload() != null) {
                hotelReceipt = true;
            }
        }

        // Built once and reused for every divider: it is centred, filled over lineWidth
        // iterations, and closed with lineEnd.
        separatorLine = ALIGN_CENTER;

        for (int i = 0; i < lineWidth; i++) {
            separatorLine += "";
        }

        separatorLine += lineEnd;
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (printer.supportsMode(Mode.PRINT_LOGO)) {
            sb.append(getLogo());
        }
        printLocationHeader(sb);
        printTransactionInfo(sb);
        sb.append(separatorLine);
        // Inactive items are filtered inside printItem, not here.
        for (OrderItem orderItem : order.getOrderItems(true)) {
            printItem(sb, orderItem);
        }
        sb.append(separatorLine);
        // The tip stays 0 for trial receipts, for printers without PRINT_TIP, and for orders
        // without active payments; in those cases the tip block below is skipped.
        double tip = 0;
        if (!trial && printer.supportsMode(Mode.PRINT_TIP) && !order.getActivePayments().isEmpty()) {
            for (Payment payment : order.getActivePayments()) {
                tip += payment.getTipAmount();
            }
        }

        // A totalizer is printed when it is active or has a positive total price, and only printed
        // totalizers add to sumTax. A separator follows the VAT sum only when there is no tip,
        // because the tip block adds its own. For example, tip 0 gives VAT then separator; tip 2.5
        // gives VAT, subtotal, tip, a blank line, then separator.
        if (!trial && printer.supportsMode(Mode.PRINT_TAX)) {
            double sumTax = 0;
            for (OrderTaxTotalizer tax : order.getTaxTotalizers()) {
                if (tax.isActive() || tax.getTotalPrice() > 0) {
                    printTaxLine(sb, tax);
                    sumTax += tax.getTotalTax();
                }
            }

            printVat(sb, sumTax);

            if (tip == 0) {
                append(sb, separatorLine);
            }
        }

        if (tip > 0) {

            // The subtotal is the gross order total without the tip; the amount to pay below adds
            // the tip on top.
            printSubtotal(sb, order.getGrossPriceTotal());
            printTip(sb, tip);
            append(sb, "");
            append(sb, separatorLine);
        }
        append(sb, "");
        // The formatted length is measured first so spaces() can pad the rest of the line. For
        // example, with lineWidth 32 and a measured length of 20, 12 spaces are inserted.
        int lenghtOfToPay = String.format(LOCALE, "", this.app.getString(R.string.printing_print_epos_to_pay), this.app.getLocationCurrency(), order.getGrossPriceTotal() + tip).length();
        append(sb, "", this.app.getString(R.string.printing_print_epos_to_pay), spaces(lenghtOfToPay), this.app.getLocationCurrency(), order.getGrossPriceTotal() + tip);
        append(sb, "");
        append(sb, separatorLine);
        // Payments, change and the discount are all inside this branch. Trial receipts and orders
        // without active payments therefore never show a discount line.
        if (!trial) {
            if (!order.getActivePayments().isEmpty()) {
                for (Payment payment : order.getActivePayments()) {
                    printPayment(sb, payment);
                    printChange(sb, payment);
                }
                append(sb, "");
                printDiscount(sb);
                append(sb, separatorLine);
            }
        }


        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            printCashier(sb);
            append(sb, separatorLine);
        }

        // The signature area is three feeds, then a centred line of 26 iterations (independent of
        // lineWidth), then the signature label.
        if (hotelReceipt) {
            sb = sb.append(feed(3));
            StringBuilder sb2 = new StringBuilder(ALIGN_CENTER);

            for (int i = 0; i < 26; i++) {
                sb2.append("");
            }
            sb.append(sb2.append(lineEnd));
            sb.append(ALIGN_CENTER);
            sb.append(this.app.getString(R.string.cash_report_entry_sign));
            sb.append("\n");
            sb.append("\n");
        }

        final String thankyou = this.app.getString(R.string.printing_print_epos_thank_you);
        // A closing text longer than lineWidth gets lineEnd after it; a shorter one does not.
        if (thankyou.length() > lineWidth) {
            append(sb, thankyou, lineEnd);
        } else {
            append(sb, thankyou, "");
        }

        // Sanitizing runs once over the complete text, covering every section appended above.
        return sanitize(sb.toString());
    }

    /**
     * Hotel takes priority over trial when both apply. Bold is switched on only around the title
     * line and reset right after it.
     */
    private void printLocationHeader(StringBuilder sb) {
        append(sb, "\n");
        if (hotelReceipt) {
            sb.append(ALIGN_CENTER);
            append(sb, WEIGHT_BOLD);
            append(sb, "", app.getString(R.string.settings_printer_hotel_receipt), lineEnd);
            append(sb, WEIGHT_NORMAL);
        } else if (trial) {
            sb.append(ALIGN_CENTER);
            append(sb, WEIGHT_BOLD);
            append(sb, "", app.getString(R.string.printing_print_epos_test_order), lineEnd);
            append(sb, WEIGHT_NORMAL);
        }
        append(sb, "", ALIGN_CENTER, location.getName(), lineEnd);
        // Building is considered only when a street exists, and apartment only when a building
        // exists; all three share one line.
        if (!TextUtils.isEmpty(location.getStreet())) {
            append(sb, "", location.getStreet());
            if (!TextUtils.isEmpty(location.getBuilding())) {
                append(sb, "", location.getBuilding());
                if (!TextUtils.isEmpty(location.getApartment()))
                    append(sb, "", location.getApartment());
            }
            append(sb, lineEnd);
        }
        // The postcode and city line is printed when at least one of the two is non-empty.
        if (!(TextUtils.isEmpty(location.getPostcode()) && TextUtils.isEmpty(location.getCity()))) {
            append(sb, "", location.getPostcode(), location.getCity(), lineEnd);
        }
        append(sb, "", app.getString(R.string.printing_print_epos_nip), location.getNip(), lineEnd);
        // Embedded newlines become lineEnd, so each line of the extra information is centred
        // again.
        if (!TextUtils.isEmpty(location.getAdditionalInformation()))
            append(sb, "", location.getAdditionalInformation().replace("\n", lineEnd), lineEnd);
        else
            append(sb, "", lineEnd);

    }

    private void printTransactionInfo(StringBuilder sb) {
        int lenghtOfBeginning = String.format(LOCALE, "", this.app.getString(R.string.printing_print_transaction_epos_id), PBLPrinterUtils.getResetTransactionId(order, getPrinter())).length();
        append(sb, "", this.app.getString(R.string.printing_print_transaction_epos_id), spaces(lenghtOfBeginning), WEIGHT_BOLD, PBLPrinterUtils.getResetTransactionId(order, getPrinter()), WEIGHT_NORMAL, lineEnd);
        // The printed date is the current time when the message is built, not a time stored on the
        // order.
        String dateTime = PBLUtils.formatCurrentDateTime();
        lenghtOfBeginning = String.format(LOCALE, "", this.app.getString(R.string.printing_print_epos_date), dateTime).length();
        append(sb, "", this.app.getString(R.string.printing_print_epos_date), spaces(lenghtOfBeginning), dateTime, lineEnd);
        if (hotelReceipt) {
            Client client = order.getOrderClient().getClient();
            printClientData(sb, client);
        }
        Note note = order.getOrderNote();
        // The note prints only when it has text and the printer supports NOTE_ON_RECEIPT; it is
        // wrapped to lineWidth.
        if (note != null && !TextUtils.isEmpty(note.getText()) && printer.supportsMode(Mode.NOTE_ON_RECEIPT)) {
            lenghtOfBeginning = String.format(LOCALE, "", this.app.getString(R.string.clients_data_note_hint), note.getFormatedTextToPrint()).length();
            printWrappedText(String.format(Locale.getDefault(), "", this.app.getString(R.string.clients_data_note_hint), spaces(lenghtOfBeginning), note.getFormatedTextToPrint()), sb);
            append(sb, lineEnd);
        }
    }

    /**
     * An inactive item prints nothing. Because sets recurse through this method, inactive set
     * members are skipped as well.
     */
    private void printItem(StringBuilder sb, OrderItem orderItem) {
        if (!orderItem.isActive()) {
            return;
        }

        // A mixed pizza gets one priced line, followed by each active member's name and
        // description, wrapped and without a price.
        if (orderItem.isMixedPizza()) {
            printItemLine(sb, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
            for (OrderItem i : orderItem.getActiveSetMembers()) {
                printWrappedText(String.format(LOCALE, "", i.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(app, i, trial)), sb);
            }
        } else if (orderItem.isSet() && orderItem.isPrintItemsIndividually() && orderItem.isNotFiscalPrintItemsIndividually()) {
            for (OrderItem subItem : orderItem.getSetMembersToIterate()) {
                printItem(sb, subItem);
            }
        } else {
            String itemDesc = PBLPrinterUtils.getItemDescriptionFiscal(app, orderItem, trial);
            printItemLine(sb, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
            if (itemDesc.length() > 0) {
                String addMsg = String.format(LOCALE, "", app.getString(R.string.customize_order_item_dialog_fragment_ingredients), itemDesc);
                printWrappedText(addMsg, sb);
            }
        }
    }

    /**
     * Overlong text is shortened by the excess plus one character. For example, lineWidth 32 and a
     * measured length of 40 give 9 to cut, so a 30-character name keeps 21. If that would leave 11
     * or fewer, the first 12 characters are kept instead and the line is measured again.
     */
    public final void printItemLine(StringBuilder sb, OrderItem orderItem, double price) {
        String textMsg = PBLPrinterUtils.getOrderItemString(orderItem, false, app, type, QuantityType.normal);

        int templength = String.format(LOCALE, "", textMsg, price).length();
        if (templength > lineWidth) {
            int needToBeCut = templength - lineWidth + 1;
            if (textMsg.length() - needToBeCut > 11) {
                textMsg = textMsg.substring(0, textMsg.length() - needToBeCut) + "";
            } else {
                textMsg = textMsg.substring(0, 12) + "";
                templength = String.format(LOCALE, "", textMsg, price).length();
            }
        }
        // In the first cut case templength keeps its over-width value, so spaces() returns no
        // padding for that line.
        sb.append(String.format(LOCALE, "", textMsg, spaces(templength), price, lineEnd));
    }

    public final void printPayment(StringBuilder sb, Payment payment) {
        String paymentMethod = payment.getMethodName();
        // With PRINT_TIP the amount shown includes the tip, matching the tip-inclusive amount to
        // pay.
        if (printer.supportsMode(Mode.PRINT_TIP)) {
            append(sb, "", paymentMethod, spaces(String.format(LOCALE, "", paymentMethod, payment.getAmount() + payment.getTipAmount()).length()), payment.getAmount() + payment.getTipAmount(), lineEnd);
        } else {
            append(sb, "", paymentMethod, spaces(String.format(LOCALE, "", paymentMethod, payment.getAmount()).length()), payment.getAmount(), lineEnd);
        }
    }

    public final void printChange(StringBuilder sb, Payment payment) {
        // Change is printed only when positive, and it always carries the cash label whatever the
        // payment's own method.
        if (payment.getChange() > 0) {
            String paymentMethod = app.getString(R.string.order_history_payment_label_cash);
            append(sb, "", paymentMethod, spaces(String.format(LOCALE, "", paymentMethod, payment.getChange()).length()), payment.getChange(), lineEnd);
        }
    }

    public final void printDiscount(StringBuilder sb) {
        // Printed only when a discount exists and the printer supports DISCOUNT_LINE, preceded by
        // its own separator.
        if (order.getDiscountTotal() > 0 && printer.supportsMode(Mode.DISCOUNT_LINE)) {
            sb.append(separatorLine);
            sb.append(ALIGN_CENTER);
            int lenghtOfBeginning = String.format(LOCALE, "", this.app.getString(R.string.printer_discount), order.getDiscountTotal()).length();
            append(sb, "", this.app.getString(R.string.printer_discount), spaces(lenghtOfBeginning), order.getDiscountTotal());
        }
    }

    public final void printCashier(StringBuilder sb) {
        // Falls back to the empty-data label both when there is no cashier and when the sanitized
        // name is empty.
        String cashierSign = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? this.app.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());
        if (cashierSign.isEmpty())
            cashierSign = this.app.getString(R.string.clients_data_empty);
        append(sb, "", this.app.getString(R.string.printing_print_epos_cashier), spaces(String.format(LOCALE, "", this.app.getString(R.string.printing_print_epos_cashier), cashierSign).length()), cashierSign, lineEnd);
    }


    /**
     * Returns lineWidth minus the given length in spaces, or an empty string when the length
     * reaches or exceeds lineWidth. For example, lineWidth 42 and length 30 give 12 spaces.
     */
    public final String spaces(int lenght) {
        StringBuilder sb = new StringBuilder();
        if (lineWidth - lenght > 0) {
            for (int i = 0; i < lineWidth - lenght; i++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    /**
     * One line per tax group: the rounded total price, the tax name with its rate, padding, then
     * the rounded tax amount.
     */
    public final void printTaxLine(StringBuilder sb, OrderTaxTotalizer taxTotalizer) {
        String tax = (taxTotalizer.getTaxName() + " " + taxTotalizer.getTaxRate() + "");
        double total = PBLUtils.round(taxTotalizer.getTotalPrice());
        double subtotal = PBLUtils.round(taxTotalizer.getTotalTax());
        int lenghtOfBeginning = String.format(LOCALE, "", total, tax, subtotal).length();
        append(sb, "", total, tax, spaces(lenghtOfBeginning), subtotal, lineEnd);
    }


    public final void printSubtotal(StringBuilder sb, double subtotal) {
        String tax = this.app.getString(R.string.printing_print_epos_subtotal);
        int lenghtOfBeginning = String.format(LOCALE, "", tax, subtotal).length();
        append(sb, "", tax, spaces(lenghtOfBeginning), subtotal, lineEnd);
    }

    public final void printVat(StringBuilder sb, double tax) {
        String vat = this.app.getString(R.string.vat_sum);
        int lenghtOfBeginning = String.format(LOCALE, "", vat, tax).length();
        append(sb, "", vat, spaces(lenghtOfBeginning), tax, lineEnd);
    }


    public final void printTip(StringBuilder sb, double tip) {
        String tipMessage = this.app.getString(R.string.printing_print_epos_tip);
        int lenghtOfBeginning = String.format(LOCALE, "", tipMessage, tip).length();
        append(sb, "", tipMessage, spaces(lenghtOfBeginning), tip, lineEnd);
    }

    /**
     * The chunk count is length / lineWidth + 1, reduced by one on an exact multiple. With
     * lineWidth 32, 70 characters give 3 chunks (32, 32, then 6 padded by 26 spaces), 64
     * characters give 2 chunks, and empty text gives 1 padded line. Any exception is logged;
     * chunks already appended stay in the builder.
     */
    public final void printWrappedText(String textMsg, StringBuilder sb) {
        try {

            int length = textMsg.length() / lineWidth;
            length += 1;
            if (textMsg.length() % lineWidth == 0 && length > 1) {
                length -= 1;
            }
            for (int i = 0; i < length; i++) {
                if (i == length - 1) {
                    append(sb, "", textMsg.subSequence(lineWidth * i, textMsg.length()), spaces(textMsg.length() - lineWidth * i), lineEnd);
                } else {
                    append(sb, "", textMsg.subSequence(lineWidth * i, (lineWidth * i) + lineWidth), lineEnd);
                }
            }
        } catch (Exception e) {
            Log.e("", e.toString(), e);
        }
    }

    /**
     * The name is preferred and the email is used only when the name is empty.
     * JSONObject.getString throws when a key is missing; the catch then skips every remaining
     * field, including the closing blank line.
     */
    public final void printClientData(StringBuilder sb, Client client) {
        try {
            append(sb, "", lineEnd);
            if (!TextUtils.isEmpty(client.getSanitizedName())) {
                append(sb, "", client.getSanitizedName(), lineEnd);
            } else if (!TextUtils.isEmpty(client.getEmail())) {
                append(sb, "", client.getEmail(), lineEnd);
            }

            JSONObject v = new JSONObject(client.getPayload());

            String symbol = v.getString("");
            if (!TextUtils.isEmpty(symbol)) {
                append(sb, "", app.getString(R.string.clients_data_symbol_hint).toUpperCase(), symbol, lineEnd);
            }
            String reservation = v.getString("");
            if (!TextUtils.isEmpty(reservation)) {
                append(sb, "", app.getString(R.string.clients_data_reservation_hint).toUpperCase(), reservation, lineEnd);
            }

            String group = v.getString("");
            if (!TextUtils.isEmpty(group)) {
                append(sb, "", app.getString(R.string.clients_data_group_hint).toUpperCase(), group, lineEnd);
            }

            if (client.getAvailableEndsAt() != null) {
                append(sb, "", app.getString(R.string.clients_data_date_to_hint).toUpperCase(), PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt()), lineEnd);
            }

            append(sb, "", lineEnd);
        } catch (Exception e) {
            Log.e(EPosOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }


    /**
     * The superclass handling runs first, then a non-fiscalization alert is shown for this order.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp application, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(application, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, application, AlertType.nonFiscalizationAlert);
    }
}
