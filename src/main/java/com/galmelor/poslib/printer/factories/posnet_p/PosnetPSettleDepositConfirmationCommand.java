/*
 * Builds the printout for a deposit settlement confirmation as a list of PosnetSuperFormLine
 * commands, all using format code 711. The constructor stores the order, settings, context and
 * copy flag, then calls initMessage. That method fills lines in a fixed order: the title, the
 * original or copy marker, a deposit block when the order has an active global deposit discount,
 * the seller block and then the buyer block, with blank lines between them. getCommands hands that
 * list out. An unreadable printer response triggers the base handling and then a non-fiscalization
 * alert.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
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

public class PosnetPSettleDepositConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    public Context context;
    public boolean copy = false;
    public InvoiceSettings invoiceSettings;
    /**
     * Width passed with formatCode to addSpacesAroundStrings for the title, marker, seller and
     * buyer lines; the deposit block lines are passed as plain text instead.
     */
    public int lineWidth = 38;
    public int formatCode = 711;
    /**
     * Raw list of PosnetSuperFormLine commands that initMessage replaces on every call;
     * getCommands returns it unchecked as List<AbstractCommand>.
     */
    public List lines;

    public PosnetPSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, Context context, boolean copy) {
        super(printer, OrderPrintType.deposit_confirmation);
        this.order = order;
        this.context = context;
        this.copy = copy;
        this.invoiceSettings = invoiceSettings;
        // Must run after the fields above are set, since initMessage reads order, context, copy
        // and invoiceSettings; it returns null, so message ends up null and the printable content
        // lives only in lines.
        this.message = initMessage();
    }

    /**
     * Leaves every field at its default, so lines stays null until initMessage runs with order,
     * context and invoiceSettings in place.
     */
    public PosnetPSettleDepositConfirmationCommand() {
    }

    private void addBuyerLines() {
        // The invoice data is preferred and the plain order client is the fallback; when both are
        // null, no buyer lines are added at all.
        OrderClient orderClient = order.getOrderInvoice();
        if (orderClient == null)
            orderClient = order.getOrderClient();

        if (orderClient != null) {
            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_buyer), lineWidth, formatCode), type));

            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(orderClient.getSanitizedName(), lineWidth, formatCode), type));
            if (orderClient.hasSanitizedFullStreet())
                lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(orderClient.getSanitizedFullStreet(), lineWidth, formatCode), type));

            // Post code and city share one line: with both set it reads e.g. "12-345 Town", with
            // only one set it holds that value alone, and with neither set the line is skipped.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity()))
                lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s %s", orderClient.getSanitizedPostCode(), orderClient.getSanitizedCity()), lineWidth, formatCode), type));
            else if (!TextUtils.isEmpty(orderClient.getSanitizedCity()))
                lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s", orderClient.getSanitizedCity()), lineWidth, formatCode), type));
            else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()))
                lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s", orderClient.getSanitizedPostCode()), lineWidth, formatCode), type));

            // Unlike in the seller block, the buyer NIP line appears only when a NIP is present.
            if (!TextUtils.isEmpty(orderClient.getSanitizedNip()))
                lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.printing_print_epos_nip), orderClient.getSanitizedNip()), lineWidth, formatCode), type));
        }
    }

    private void addSellerLines() {
        // The seller heading and name are always printed; the street is printed only when it is
        // non-empty.
        lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_seller), lineWidth, formatCode), type));

        lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(invoiceSettings.getName(), lineWidth, formatCode), type));
        if (!TextUtils.isEmpty(invoiceSettings.getStreet()))
            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(invoiceSettings.getStreet(), lineWidth, formatCode), type));
        // Printed when at least one of the two is set; a missing part is left out.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity()))
            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s %s", invoiceSettings.getPostCode() == null ? "" : invoiceSettings.getPostCode(), invoiceSettings.getCity() == null ? "" : invoiceSettings.getCity()).trim(), lineWidth, formatCode), type));
        // The seller NIP line is added unconditionally, whatever getNip returns.
        lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip()), lineWidth, formatCode), type));
    }

    public POSlibApp getApp() {
        // Casts the application context, so it throws ClassCastException if the app is not a
        // POSlibApp; here it is used only to read the location currency.
        return ((POSlibApp) context.getApplicationContext());
    }

    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // When no active global deposit discount exists, this is null and the whole deposit block
        // below is skipped.
        AppliedDiscount appliedDiscount = order.getActiveGlobalDepositDiscount();
        lines = new LinkedList();
        lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings((context.getString(R.string.printing_print_epos_deposit_settle_confirmation)), lineWidth, formatCode), type));
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        if (copy) {
            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(context.getString(R.string.printing_copy), lineWidth, formatCode), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formatCode, addSpacesAroundStrings(context.getString(R.string.printing_original), lineWidth, formatCode), type));
        }
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        if (appliedDiscount != null) {
            lines.add(new PosnetSuperFormLine(printer, formatCode, String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.deposit_settle_date), PBLUtils.formatDate(appliedDiscount.getCreatedAt())), type));
            lines.add(new PosnetSuperFormLine(printer, formatCode, appliedDiscount.getName(), type));
            // Amounts use %.2f with the default locale, so 50 prints as 50.00 or 50,00 depending
            // on the device locale, followed by the location currency.
            lines.add(new PosnetSuperFormLine(printer, formatCode, String.format(Locale.getDefault(), "%s: %.2f %s", context.getString(R.string.deposit_amount), appliedDiscount.getValue(), getApp().getLocationCurrency()), type));
            lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
            lines.add(new PosnetSuperFormLine(printer, formatCode, String.format(Locale.getDefault(), "%s: #%s", context.getString(R.string.deposit_settle), order.getTransactionId()), type));
            // The total is the order gross plus the deposit: with gross 150.00 and deposit 50.00
            // it prints 200.00, while the next line shows the gross alone, 150.00, as the amount
            // left to pay.
            lines.add(new PosnetSuperFormLine(printer, formatCode, String.format(Locale.getDefault(), "%s: %.2f %s", context.getString(R.string.total_amount), (order.getGrossPriceTotal() + appliedDiscount.getValue()), getApp().getLocationCurrency()), type));
            lines.add(new PosnetSuperFormLine(printer, formatCode, String.format(Locale.getDefault(), "%s: %.2f %s", context.getString(R.string.deposit_settle_left_to_pay), order.getGrossPriceTotal(), getApp().getLocationCurrency()), type));
            lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        }
        addSellerLines();
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        addBuyerLines();
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        // Always null; callers read the built lines through getCommands.
        return null;
    }


    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // Base handling runs first, then an alert for this order, transaction and printer is shown
        // as a non-fiscalization alert.
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
}
