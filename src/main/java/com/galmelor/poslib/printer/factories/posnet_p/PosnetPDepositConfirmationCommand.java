/*
 * Builds a non-fiscal deposit confirmation for an order as a list of Posnet form lines on form
 * 711, padded to 38 characters. The constructor stores the order, context, copy flag and invoice
 * settings, then calls initMessage. initMessage fills a fresh list in print order: title, copy or
 * original marker, dates, seller, buyer, payment forms, tax totals, the taking text with the
 * transaction id, paid and left-to-pay amounts, and two signature captions. It returns null, so
 * callers read the lines through getCommands. As an OnAppPrinterResponse it also raises a
 * non-fiscalization alert when the printer's reply cannot be read.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetPDepositConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    /**
     * Selects the copy or the original marker printed under the title.
     */
    public boolean copy = false;
    /**
     * Source of every printed label string and, through getApp, of the location currency.
     */
    public Context context;
    public InvoiceSettings invoiceSettings;
    /**
     * Built by initMessage and null until it runs.
     */
    public List<AbstractCommand> lines;
    public int lineWidth = 38;
    public int formCode = 711;

    public PosnetPDepositConfirmationCommand() {
        super();
    }

    public PosnetPDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings,
                                             Context context, boolean copy) {
        super(printer, OrderPrintType.deposit_confirmation);

        // All four fields must be set before initMessage, which reads each of them.
        this.order = order;
        this.context = context;
        this.copy = copy;
        this.invoiceSettings = invoiceSettings;
        this.message = initMessage();
    }

    /**
     * Uses the order's invoice data and falls back to its client data. With neither, the whole
     * buyer block, heading included, is left out. The postcode/city line joins both with a space
     * when both are present, otherwise prints whichever one is present, and prints nothing if
     * neither is. The NIP line prints only when a NIP is present.
     */
    private void addBuyerLines() {
        OrderClient buyerData = order.getOrderInvoice();
        if (buyerData == null) {
            buyerData = order.getOrderClient();
        }

        if (buyerData != null) {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_buyer), this.lineWidth, formCode), type));
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(buyerData.getSanitizedName(), this.lineWidth, formCode), type));

            if (buyerData.hasSanitizedFullStreet()) {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(buyerData.getSanitizedFullStreet(), this.lineWidth, formCode), type));
            }

            if (!TextUtils.isEmpty(buyerData.getSanitizedPostCode()) && !TextUtils.isEmpty(buyerData.getSanitizedCity())) {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s %s", buyerData.getSanitizedPostCode(), buyerData.getSanitizedCity()), this.lineWidth, formCode), type));
            } else if (!TextUtils.isEmpty(buyerData.getSanitizedCity())) {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s", buyerData.getSanitizedCity()), this.lineWidth, formCode), type));
            } else if (!TextUtils.isEmpty(buyerData.getSanitizedPostCode())) {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s", buyerData.getSanitizedPostCode()), this.lineWidth, formCode), type));
            }

            if (!TextUtils.isEmpty(buyerData.getSanitizedNip())) {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(
                        Locale.getDefault(), "%s: %s", context.getString(R.string.printing_print_epos_nip), buyerData.getSanitizedNip()
                ), this.lineWidth, formCode), type));
            }
        }
    }

    /**
     * The seller heading, name and NIP lines are always added; the street line only when a street
     * is set.
     */
    private void addSellerLines() {
        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_seller), this.lineWidth, formCode), type));
        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(invoiceSettings.getName(), this.lineWidth, formCode), type));

        if (!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(invoiceSettings.getStreet(), this.lineWidth, formCode), type));
        }

        // Unlike the buyer block, either field alone prints the line, and a missing one is left
        // blank.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())) {
            // The trim drops the space left by a missing side: a null postcode and a city X format
            // as a leading space followed by X, which trim reduces to X.
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(Locale.getDefault(),
                    "%s %s", invoiceSettings.getPostCode() == null ? "" : invoiceSettings.getPostCode(),
                    invoiceSettings.getCity() == null ? "" : invoiceSettings.getCity()).trim(), this.lineWidth, formCode), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(String.format(
                Locale.getDefault(), "%s: %s", context.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip()
        ), this.lineWidth, formCode), type));
    }

    /**
     * Prints a four-column header, each label right-aligned in 8 characters, then one row per
     * active tax totalizer; inactive ones are skipped. Each row shows gross, rate with a percent
     * sign, tax and net, each with two decimals in a 7-wide field. Net is gross minus tax, rounded
     * by PBLUtils.round. Example: gross 123, rate 23 and tax 23 give net 100 and the values
     * 123.00, 23.00%, 23.00 and 100.00, using the default locale's decimal separator.
     */
    private void addTotalLines() {
        lines.add(new PosnetSuperFormLine(printer, formCode, context.getString(R.string.printing_print_epos_total) + ":", type));
        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formCode, String.format(
                Locale.getDefault(),
                "%8s%8s%8s%8s",
                context.getString(R.string.printing_print_epos_gross),
                context.getString(R.string.printing_print_epos_rate),
                context.getString(R.string.printing_print_epos_vat),
                context.getString(R.string.printing_print_epos_net)
        ), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings("----------------------------", this.lineWidth, formCode), type));

        for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
            if (taxTotalizer.isActive()) {
                lines.add(new PosnetSuperFormLine(printer, formCode, String.format(
                        Locale.getDefault(), "%7.2f%7.2f%%%7.2f%7.2f\n",
                        taxTotalizer.getTotalPrice(),
                        taxTotalizer.getTaxRate(),
                        taxTotalizer.getTotalTax(),
                        PBLUtils.round((taxTotalizer.getTotalPrice() - taxTotalizer.getTotalTax()))
                ), type));
            }
        }
    }

    /**
     * Casts the application context, so the context's application must be a POSlibApp or the cast
     * throws.
     */
    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }

    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public Order getOrder() {
        return this.order;
    }

    @Override
    public String initMessage() {
        // A new list on each call, so a second call rebuilds the printout instead of appending to
        // it.
        lines = new LinkedList<AbstractCommand>();

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_deposit_confirmation), this.lineWidth, formCode), type));
        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        if (copy) {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_copy), this.lineWidth, formCode), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_original), this.lineWidth, formCode), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));
        // Both the sale date and the issue date come from the order's paid-at time.
        lines.add(new PosnetSuperFormLine(printer, formCode, context.getString(R.string.printing_print_epos_sell_date) + ":", PBLUtils.formatDate(order.getPaidAt()), type));
        lines.add(new PosnetSuperFormLine(printer, formCode, context.getString(R.string.printing_print_epos_issue_date) + ":", PBLUtils.formatDate(order.getPaidAt()), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        addSellerLines();

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        addBuyerLines();

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, context.getString(R.string.printing_print_epos_payment_form) +
                ":", type));

        // One line per active payment: the localized payment type name and the amount with two
        // decimals. The type is looked up by the receipt type's enum name in PaymentType, so a
        // receipt type with no same-named PaymentType constant throws IllegalArgumentException.
        for (Payment payment : order.getActivePayments()) {
            lines.add(new PosnetSuperFormLine(printer, formCode, String.format(
                    Locale.getDefault(),
                    "%s (%.2f)",
                    PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(context),
                    payment.getAmount()
            ), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        addTotalLines();

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        // The localized text must contain a line break, since its first two parts print as two
        // lines; with no break the array has one element and index 1 throws.
        String[] takeText = context.getString(R.string.printing_print_epos_deposit_taked).split("\n");
        lines.add(new PosnetSuperFormLine(printer, formCode, takeText[0], type));
        lines.add(new PosnetSuperFormLine(printer, formCode, takeText[1], type));
        // The transaction id prints as the left part, with an empty right part.
        lines.add(new PosnetSuperFormLine(printer, formCode, order.getTransactionId(), "", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        // Sums the same active payments listed above, so the paid line agrees with the payment
        // lines. Example: payments of 60 and 20 against a gross total of 100 print paid 80.00 and
        // left to pay 20.00, each followed by the location currency.
        double paidTotal = 0d;

        for (Payment payment : order.getActivePayments()) {
            paidTotal += payment.getAmount();
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, String.format(Locale.getDefault(),
                "%s: %.2f %s", context.getString(R.string.printing_print_epos_paid), paidTotal, getApp().getLocationCurrency()), type));

        double leftToPay = order.getGrossPriceTotal() - paidTotal;

        // The comparison is made at the printed two-decimal precision, so a floating-point
        // remainder, such as one left after summing several payments, prints no line. A
        // negative value, from overpayment, also prints.
        if (Math.round(leftToPay * 100) != 0) {
            lines.add(new PosnetSuperFormLine(printer, formCode, String.format(Locale.getDefault(),
                    "%s: %.2f %s", context.getString(R.string.printing_print_epos_left_to_pay), leftToPay, getApp().getLocationCurrency()), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        // Two signature lines follow, captioned first with the take-sign text and then with the
        // give-sign text.
        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings("----------------------------", this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_deposit_take_sign), this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings("----------------------------", this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_deposit_give_sign), this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        return null;
    }

    /**
     * Runs the base handling first, then shows a non-fiscalization alert for this order and
     * transaction.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(this.order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
}
