/*
 * Builds a non-fiscal deposit settlement confirmation as a list of Exorigo command objects,
 * although the class extends the Novitus base command. The constructor stores its inputs and calls
 * initMessage, which fills lines in print order and returns null, so message ends up null and the
 * printout comes from getCommands. The list holds start, title, a copy or original label and, only
 * when the order has an active global deposit discount, a deposit and totals block. After that
 * come seller details from invoiceSettings, buyer details from the order, and end. Line commands
 * get the inherited type, while start, empty and end commands get printType.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ExorigoSettleDepositConfirmationCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {

    /**
     * True selects the copy label, false the original label.
     */
    public boolean copy;

    /**
     * Source of every seller line; it must be non-null when initMessage runs.
     */
    public InvoiceSettings invoiceSettings;

    public String reportCode = "50";
    public String lineCode = "11";

    public OrderPrintType printType;
    /**
     * Supplies the label strings and the location currency.
     */
    public POSlibApp app;

    /**
     * Raw list filled once by initMessage during construction.
     */
    public List lines;

    public ExorigoSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean copy) {
        super(printer, OrderPrintType.deposit_confirmation);

        printType = OrderPrintType.deposit_confirmation;

        this.app = app;
        // order must be set before initMessage runs, because initMessage reads it.
        this.order = order;
        this.copy = copy;
        this.invoiceSettings = invoiceSettings;

        message = initMessage();
    }

    /**
     * No checksum is added for this printout.
     */
    @Override
    public boolean hasChecksum() {
        return false;
    }

    /**
     * Uses the invoice data when present, otherwise the order client. With neither, the whole
     * buyer block, trailing empty line included, is left out. Inside the block the name line is
     * always printed, while street, post code or city and NIP lines appear only when they have
     * text; with only a city, that line holds just the city.
     */
    private void printBuyer() {
        OrderClient orderClient = order.getOrderInvoice();
        if(orderClient == null) {
            orderClient = order.getOrderClient();
        }

        if(orderClient != null) {
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    app.getString(R.string.printing_print_epos_buyer)
            ));

            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    orderClient.getSanitizedName()
            ));

            if(orderClient.hasSanitizedFullStreet()) {
                lines.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        type,
                        orderClient.getSanitizedFullStreet()
                ));
            }

            // Two-field branch prints the sanitized post code and city, like the single-field branches.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                lines.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        type,
                        String.format("%s %s", orderClient.getSanitizedPostCode(), orderClient.getSanitizedCity())
                ));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                lines.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        type,
                        String.format("%s", orderClient.getSanitizedCity())
                ));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())) {
                lines.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        type,
                        String.format("%s", orderClient.getSanitizedPostCode())
                ));
            }

            // The buyer's NIP is printed only when non-empty, unlike the seller's NIP line, which
            // is always added.
            if(!TextUtils.isEmpty(orderClient.getSanitizedNip())) {
                lines.add(new ExorigoNFLineCommand(
                        printer,
                        reportCode,
                        lineCode,
                        type,
                        String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), orderClient.getSanitizedNip())
                ));
            }

            lines.add(new ExorigoNFEmptyLineCommand(
                    printer,
                    reportCode,
                    printType
            ));
        }
    }

    /**
     * Name and NIP lines are always added, street and post code or city only when present. Two
     * empty lines close the block before the buyer.
     */
    private void printSeller() {
        lines.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                type,
                app.getString(R.string.printing_print_epos_seller)
        ));

        lines.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                type,
                invoiceSettings.getName()
        ));

        if(!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    invoiceSettings.getStreet()
            ));
        }

        // Printed when either field is present; a missing side is left out of the formatted
        // line.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())) {
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    PBLStringUtils.joinPostCodeAndCity(invoiceSettings.getPostCode(), invoiceSettings.getCity())
            ));
        }

        lines.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                type,
                String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip())
        ));

        lines.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));

        lines.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));
    }

    /**
     * Returns the list built during construction; nothing is rebuilt here.
     */
    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public String initMessage() {
        lines = new LinkedList<>();
        // A null discount skips the whole deposit block.
        AppliedDiscount discountToSettle = order.getActiveGlobalDepositDiscount();

        lines.add(new ExorigoNFStartCommand(
                printer,
                reportCode,
                order,
                printType
        ));

        lines.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));

        lines.add(new ExorigoNFLineCommand(
                printer,
                reportCode,
                lineCode,
                type,
                app.getString(R.string.printing_print_epos_deposit_settle_confirmation)
        ));

        lines.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));

        if(copy) {
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    app.getString(R.string.printing_copy)
            ));
        } else {
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    app.getString(R.string.printing_original)
            ));
        }

        lines.add(new ExorigoNFEmptyLineCommand(
                printer,
                reportCode,
                printType
        ));

        if(discountToSettle != null) {
            // deposit date, name and amount, then the totals of the settling order
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    String.format(Locale.getDefault(),"%s: %s", app.getString(R.string.deposit_settle_date), PBLUtils.formatDate(discountToSettle.getCreatedAt()))
            ));

            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    discountToSettle.getName()
            ));

            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    String.format(Locale.getDefault(), "%s: %.2f %s",
                            app.getString(R.string.deposit_amount),
                            discountToSettle.getValue(),
                            app.getLocationCurrency())
            ));

            lines.add(new ExorigoNFEmptyLineCommand(
                    printer,
                    reportCode,
                    printType
            ));

            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    String.format(Locale.getDefault(), "%s: #%s", app.getString(R.string.deposit_settle), order.getTransactionId())
            ));

            // The total adds the deposit value back to the order gross total, and left to pay is
            // the gross total alone. Example: a gross total of 70.00 and a deposit of 30.00 give a
            // total of 100.00 and 70.00 left to pay.
            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    String.format(Locale.getDefault(), "%s: %.2f %s", app.getString(R.string.total_amount), order.getGrossPriceTotal() + discountToSettle.getValue(), app.getLocationCurrency())
            ));

            lines.add(new ExorigoNFLineCommand(
                    printer,
                    reportCode,
                    lineCode,
                    type,
                    String.format(Locale.getDefault(), "%s: %.2f %s", app.getString(R.string.deposit_settle_left_to_pay), order.getGrossPriceTotal(), app.getLocationCurrency())
            ));

            lines.add(new ExorigoNFEmptyLineCommand(
                    printer,
                    reportCode,
                    printType
            ));
        }

        // The seller block is printed before the buyer block.
        printSeller();
        printBuyer();

        lines.add(new ExorigoNFEndCommand(
                printer,
                order,
                printType
        ));

        // Returning null leaves message null, so the output exists only in lines.
        return null;
    }
}
