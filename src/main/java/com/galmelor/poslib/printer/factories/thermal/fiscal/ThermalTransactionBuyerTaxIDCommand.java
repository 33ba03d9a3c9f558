/*
 * Builds the frame that attaches the buyer's tax id to a receipt and handles the printer's reply.
 * The constructor stores the id and the order, then builds the frame into the inherited message
 * field. A failed reply updates fiscal info, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class ThermalTransactionBuyerTaxIDCommand extends ThermalAbstractCommand {

    public String buyerTaxId;

    public ThermalTransactionBuyerTaxIDCommand() {
    }

    public ThermalTransactionBuyerTaxIDCommand(Printer printer, Order order, String buyerTaxId) {
        super(printer, OrderPrintType.receipt);
        this.buyerTaxId = buyerTaxId;
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$N";
    }

    @Override
    public String initMessage() {
        // Trims the tax id and follows it with a carriage return, so " AB12 " gives 1$NAB12 and
        // then a carriage return. A null id throws NullPointerException while the constructor
        // runs.
        return String.format(Locale.ENGLISH, "1%s%s%s", getCommand(), buyerTaxId.trim(), '\r');
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // Only failed replies reach updateFiscalInfo, and the order is passed without a null
        // check.
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
