/*
 * Opens a refundable-deposit document with a fixed message stored in the constructor. The order's
 * fiscal info is updated only when the reply fails and an order is set. An unreadable reply shows
 * a fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class NovitusRefundableDepositStartCommand extends NovitusAbstractCommand {

    public NovitusRefundableDepositStartCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);

        this.order = order;

        message = initMessage();
    }

    @Override
    public String initMessage() {
        return "0$h";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Success is left to the parent class alone, and a null order, as the default constructor
        // leaves it, skips the update.
        if (status == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        // Runs after the parent's handling, so the parent's effects come first.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusRefundableDepositStartCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
