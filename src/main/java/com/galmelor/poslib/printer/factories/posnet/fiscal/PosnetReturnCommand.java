/*
 * Builds the Posnet "stocash" command that sends a return amount in cents. After any answer the
 * result is recorded against the order through PBLPrinterUtils.updateFiscalInfo. When the response
 * cannot be read, a fiscalization alert is shown after the inherited handling.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class PosnetReturnCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    /**
     * The amount is in currency units and is converted to cents only when the message is built.
     */
    public double amount;

    public PosnetReturnCommand(Printer printer, double amount, Order order) {
        super(printer, OrderPrintType.item_return);

        this.amount = amount;
        this.order = order;

        this.message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // Rounded rather than truncated, so 0.29 * 100 = 28.999… is sent as 29.
        int totalPayment = (int) Math.round(amount * 100);

        // E.g. amount 12.34 gives "stocash\tkw1234\t".
        return String.format("stocash\tkw%d\t", totalPayment);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Recorded for every status, not only FAILED.
        PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, context, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp context, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(context, transaction, printer);
        // The alert uses the stored order, so it is shown for the order whose return could not be
        // confirmed.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, context, AlertType.fiscalizationAlert);
    }

    public PosnetReturnCommand() {}
}
