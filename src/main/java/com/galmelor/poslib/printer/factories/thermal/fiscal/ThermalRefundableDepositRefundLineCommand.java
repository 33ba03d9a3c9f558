/*
 * Builds the frame that records a refunded deposit amount and handles the printer's reply. The
 * constructor stores the amount and the order, then builds the frame into the inherited message
 * field. A failed reply updates fiscal info and sets the last flag when the reply is exactly p. An
 * unreadable reply raises a fiscalization alert.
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

public class ThermalRefundableDepositRefundLineCommand extends ThermalAbstractCommand {

    public double refundAmount;

    public ThermalRefundableDepositRefundLineCommand() {
    }

    public ThermalRefundableDepositRefundLineCommand(Printer printer, double refundAmount, Order order) {
        super(printer, OrderPrintType.refundable_deposit);
        this.refundAmount = refundAmount;
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#w";
    }

    @Override
    public String initMessage() {
        // Writes the command, then the amount with two decimals and a dot, then a carriage return;
        // 4.5 gives #w4.50 followed by a carriage return. The carriage return is joined to the
        // format string rather than passed as an argument.
        return String.format(Locale.ENGLISH, "%s%.2f" + '\r', getCommand(), refundAmount);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED && order != null) {

            // Only the exact reply p sets the last argument to true.
            if ("p".equals(response)) {
                PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, true);
            } else {
                PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
            }
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

}
