/*
 * Closes a refundable-deposit document with a fixed message. After any reply, including a success,
 * the order's fiscal info is updated when an order is set. If the reply cannot be read, a
 * fiscalization alert is shown for the order.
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

public class NovitusRefundableDepositEndCommand extends NovitusAbstractCommand {

    public NovitusRefundableDepositEndCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);

        this.order = order;

        message = initMessage();
    }

    @Override
    public String initMessage() {
        return "1;$e0\r0.00/0.00/";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Unlike the start and line commands, this runs for every status, so a successful close is
        // recorded too.
        if (order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        // The order is passed even when null, which the default constructor leaves it as.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusRefundableDepositEndCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
