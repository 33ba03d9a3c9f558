/*
 * Prints one refundable-deposit line for an order item, formatting its amount and quantity when
 * the command is created. On a failed reply the order's fiscal info is updated, and an unreadable
 * reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusRefundableDepositLineCommand extends NovitusAbstractCommand {

    public OrderItem orderItem;

    public NovitusRefundableDepositLineCommand(Printer printer, OrderItem orderItem, Order order) {
        super(printer, OrderPrintType.refundable_deposit);

        this.orderItem = orderItem;
        this.order = order;

        message = initMessage();
    }

    @Override
    public String initMessage() {
        // Code 10 is sent for items whose status is refunded_refundable_deposit and 6 for any
        // other. The price is rounded, and both price and quantity go out as absolute values with
        // two decimals and a dot, since Locale.ENGLISH is fixed. A refunded item with total -12.5
        // and quantity -2 gives 10$d12.50/1\r2.00\r.
        return String.format(Locale.ENGLISH, "%d$d%.2f/1\r%.2f\r",
                (orderItem.getStatus() == Status.refunded_refundable_deposit) ? 10 : 6,
                PBLUtils.round(Math.abs(orderItem.getGrossPriceTotalWithGlobalDiscount())),
                Math.abs(orderItem.getQuantity()));
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        if (status == ResponseStatus.FAILED) {
            if (order != null) {
                // A reply of exactly p sets the last flag to true, and any other failed reply
                // passes false. A null order skips the update, and a success changes nothing here.
                if ("p".equals(response)) {
                    PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, true);
                } else {
                    PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
                }
            }
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusRefundableDepositLineCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
