/*
 * Builds the Posnet text command that sends an invoice number to the printer, as the tab-separated
 * string "trfvnumber\tnb<number>\tsc0\t". The constructor stores the order and invoice and then
 * builds the message from the invoice. After the printer answers, a failed status is passed to
 * PBLPrinterUtils.updateFiscalInfo for the order; a successful one only gets the inherited
 * handling.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class PosnetInvoiceNumberCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {
    public Invoice invoice;

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    public PosnetInvoiceNumberCommand(Printer printer, Order order, Invoice invoice) {
        super(printer, OrderPrintType.invoice);

        this.order = order;
        this.invoice = invoice;

        this.message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The invoice number goes through PBLStringUtils.shorten with a limit of 40 before it goes
        // into the nb field.
        String invoiceNumber = PBLStringUtils.shorten(invoice.getNumber(), 40);

        // The sc field is always 0, so invoice number "FV/12" gives "trfvnumber\tnbFV/12\tsc0\t".
        return String.format(Locale.ENGLISH, "trfvnumber\tnb%s\tsc%d\t", invoiceNumber, 0);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Fiscal info is updated here only on FAILED.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * The no-argument constructor sets no fields, so message, order and invoice stay unset until
     * assigned.
     */
    public PosnetInvoiceNumberCommand() {}
}
