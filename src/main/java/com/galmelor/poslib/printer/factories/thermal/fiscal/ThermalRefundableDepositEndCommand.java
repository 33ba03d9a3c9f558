/*
 * Builds the frame that closes a refundable-deposit transaction, carrying the transaction id and
 * the refund and deposit totals, and handles the printer's reply. The constructor stores the order
 * and both amounts, then builds the frame into the inherited message field. Any reply with an
 * order set updates fiscal info, and an unreadable reply raises a fiscalization alert.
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

public class ThermalRefundableDepositEndCommand extends ThermalAbstractCommand {

    public double refundAmount;
    public double depositAmount;

    public ThermalRefundableDepositEndCommand() {
    }

    public ThermalRefundableDepositEndCommand(Printer printer, Order order, double refundAmount, double depositAmount) {
        super(printer, OrderPrintType.refundable_deposit);
        this.order = order;
        this.refundAmount = refundAmount;
        this.depositAmount = depositAmount;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$x";
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        // The ninth and tenth fields flag whether a refund and a deposit are present; refund 2.50
        // and deposit 0 give 0;0;0;0;0;0;0;0;1;0;0$x. The text has no format specifiers, so
        // String.format returns it unchanged.
        sb.append(String.format(Locale.ENGLISH, "0;0;0;0;0;0;0;0;" + (refundAmount > 0 ? 1 : 0) + ";" + (depositAmount > 0 ? 1 : 0) + ";0$x"));
        sb.append('\r');
        // A null transaction id would be written as #null.
        sb.append(String.format("#%s", order.getTransactionId()));
        // Eight carriage returns leave the following text lines empty.
        for (int i = 0; i < 8; i++) {
            sb.append('\r');
        }
        // Refund and deposit go into the seventh and eighth slash fields, with two decimals and a
        // dot separator. Every other amount is zero.
        sb.append(String.format(Locale.ENGLISH,
                "0.00/0.00/0.00/0.00/0.00/0.00/%.2f/%.2f/0.00/", refundAmount, depositAmount));

        return sb.toString();
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // Unlike most commands here, a successful reply also updates fiscal info, as long as the
        // order is set.
        if (order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
