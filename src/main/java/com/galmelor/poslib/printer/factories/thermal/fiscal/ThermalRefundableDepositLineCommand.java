/*
 * Builds one refundable-deposit line from an order item and handles the printer's reply. The
 * constructor stores the item and the order, then builds the frame. Total and quantity are taken
 * as absolute values, so negative items print as positive amounts, and a leading code tells
 * refunded deposits apart from sold ones. A failed reply updates fiscal info, and the last flag is
 * set only when the reply is p.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class ThermalRefundableDepositLineCommand extends ThermalAbstractCommand {

    public OrderItem orderItem;

    public ThermalRefundableDepositLineCommand() {
    }

    public ThermalRefundableDepositLineCommand(Printer printer, OrderItem orderItem, Order order) {
        super(printer, OrderPrintType.refundable_deposit);
        this.orderItem = orderItem;
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$d";
    }

    @Override
    public String initMessage() {

        double itemAmount = PBLUtils.round(Math.abs(orderItem.getGrossPriceTotalWithGlobalDiscount()));
        double quantity = Math.abs(orderItem.getQuantity());
        // The unit price is the rounded total divided by the quantity. For example, a total of
        // -3.00 over a quantity of -2 gives 3.00 / 2 = 1.50.
        double amount = PBLUtils.round(itemAmount / quantity);
        // Uses code 10 for items with refunded_refundable_deposit status and 6 for all others.
        int deviceCode = orderItem.getStatus() == Status.refunded_refundable_deposit ? 10 : 6;

        // Continuing the example for a refunded item, the frame is 10$d1.50/1, a carriage return,
        // 2.00 and another carriage return.
        return String.format(Locale.ENGLISH, "%d%s%.2f/1\r%.2f\r", deviceCode, getCommand(), amount, quantity);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED && order != null) {

            // The last argument is true only for the exact reply p; every other failed reply
            // passes false.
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
