/*
 * Builds the fixed frame that opens a refundable-deposit transaction and handles the printer's
 * reply. The constructor stores the order; the frame does not use it, but both reply handlers pass
 * it on. A failed reply with an order set updates fiscal info, and an unreadable reply raises a
 * fiscalization alert.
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

public class ThermalRefundableDepositStartCommand extends ThermalAbstractCommand {

    /**
     * Leaves the order unset and builds no message.
     */
    public ThermalRefundableDepositStartCommand() {
    }

    public ThermalRefundableDepositStartCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$h";
    }

    @Override
    public String initMessage() {
        // Fixed text: a zero followed by the command string, with no field taken from the order.
        return "0$h";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // A success goes only to the base handler, and a failure with no order set changes no
        // fiscal info.
        if (status == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
