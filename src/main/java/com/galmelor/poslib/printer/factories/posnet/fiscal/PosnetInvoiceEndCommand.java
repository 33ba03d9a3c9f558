package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

/**
 * Closes the invoice opened by PosnetInvoiceStartCommand with "trend", carrying the fiscal part
 * of the order's total in grosze (the total less non-fiscal payments, as NovitusInvoiceEndCommand
 * pays it).
 */
public class PosnetInvoiceEndCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    public PosnetInvoiceEndCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.invoice);
        this.order = order;
        this.message = initMessage();
    }

    public PosnetInvoiceEndCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        double payment = PBLUtils.round(order.getGrossPriceTotal() - order.getNonFiscalPaymentValue());
        return String.format(Locale.ENGLISH, "trend\tto%d\t", Math.round(payment * 100));
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public ResponseStatus processResponse(String result, POSlibApp app) {
        return PosnetTransactionEndCommand.parseResponse(result, this);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);
        PBLPrinterUtils.updateFiscalInfoForInvoice(result, responseStatus, app, printer, transaction, order);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
