/*
 * Builds the closing message of a fiscal invoice on a thermal printer from the order's cashier, a
 * reset transaction id and the gross total, then records the fiscal result on the order once the
 * printer answers. If the reply cannot be read, a fiscalization alert is raised for the order
 * instead. The constructor stores context and order before initMessage because the message reads
 * both.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

/**
 * Print command for closing invoice (only for fiscal print)
 *
 */
public class ThermalInvoiceCompleteWithoutPaymentsCommand extends
        ThermalAbstractCommand implements OnAppPrinterResponse {
    /**
     * Used only to look up resource strings while the message is built.
     */
    public Context context;

    public ThermalInvoiceCompleteWithoutPaymentsCommand(Printer printer, Order order, Context context) {
        super(printer, OrderPrintType.invoice);
        this.context = context;
        this.order = order;
        this.message = initMessage();
    }

    public ThermalInvoiceCompleteWithoutPaymentsCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$y";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        String command = getCommand();
        // The cashier name is cut to 32 characters and the transaction id to 10 before either
        // enters the message.
        String cashierName = PBLStringUtils.shorten(order.getCashier().getNameOrEmail(), 32);
        String transactionId = PBLStringUtils.shorten(PBLPrinterUtils.getResetTransactionId(order, getPrinter()), 10);
        // Fields after the command are separated by '\r', and the first of them is the localized
        // cash-report string.
        String cross = "0;3;0;0;0;0;0;0;0;0;1;0" + command + context.getString(R.string.settings_reports_cash)
                + '\r' + cashierName + '\r' + transactionId + '\r';
        cross += "opis rabatu" + '\r';
        Locale locale = Locale.ENGLISH;
        // The English locale forces a dot as decimal separator; a total of 123.456 gives
        // "123.46/0/0/123.46/0/", with the same total in both amount slots.
        cross += String.format(locale, "%.2f/0/0/%.2f/0/", order.getGrossPriceTotal(), order.getGrossPriceTotal());
        return cross;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        // Only an exact reply of "p" makes the last updateFiscalInfo argument true; null or any
        // other reply passes false.
        if ("p".equals(response)) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, application, printer, type, transaction, true);
        } else {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, application, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp application, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(application, transaction, printer);
        // The base handling runs first, and the alert is raised for the order afterwards.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, application, AlertType.fiscalizationAlert);
    }
}
