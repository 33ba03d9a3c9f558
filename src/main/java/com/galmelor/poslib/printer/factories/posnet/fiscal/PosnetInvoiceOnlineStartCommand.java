/*
 * Builds the fixed Posnet command "trfvinit\tcc1\tco1\tcm1\t" that opens an invoice on the
 * printer. The order and invoice are stored for the listener getters and for failure handling, but
 * the message does not read them. When the printer reports FAILED,
 * PBLPrinterUtils.updateFiscalInfo records the failure against the stored order.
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

import java.util.Locale;

public class PosnetInvoiceOnlineStartCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {
    public Invoice invoice;

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    public PosnetInvoiceOnlineStartCommand(Printer printer, Order order, Invoice invoice) {
        super(printer, OrderPrintType.invoice);

        this.order = order;
        this.invoice = invoice;

        // initMessage takes no input from the order or invoice, so calling it from the constructor
        // gives the same text every time.
        this.message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // All three fields are hard-coded to 1.
        return String.format(Locale.ENGLISH, "trfvinit\tcc%d\tco%d\tcm%d\t", 1, 1, 1);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Fiscal info is updated only on FAILED; other statuses get only the inherited handling.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * The no-argument constructor leaves the message unset.
     */
    public PosnetInvoiceOnlineStartCommand() {}
}
