/*
 * Builds the Posnet "trend" command that closes a refundable-deposit transaction with an operation
 * number and an order number. Unlike the deposit open and line commands, it records fiscal info
 * for every status, not only for failures. A null order skips that recording.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetRefundableDepositEndCommand extends PosnetAbstractCommand {
    public int operationNumber;
    public int orderNumber;

    /**
     * The order may be null; onPostExecute then only runs the inherited handling.
     */
    public PosnetRefundableDepositEndCommand(Printer printer, Order order, int operationNumber, int orderNumber) {
        super(printer, OrderPrintType.refundable_deposit);

        this.order = order;
        this.orderNumber = orderNumber;
        this.operationNumber = operationNumber;

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // E.g. operation 3 and order number 15 give "trend\top3\tom15\t".
        return String.format(Locale.ENGLISH, "trend\top%d\tom%d\t", operationNumber, orderNumber);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // updateFiscalInfo runs for success and failure alike, so the close is the step that
        // records the deposit outcome.
        if (order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    public PosnetRefundableDepositEndCommand() {}
}
