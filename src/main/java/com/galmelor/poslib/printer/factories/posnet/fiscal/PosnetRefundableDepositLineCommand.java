/*
 * Builds one Posnet "trpack" line for a refundable deposit: a sign flag, a unit price in cents and
 * a quantity. Amounts are taken as absolute values and the sign comes only from the item's status,
 * so refunded and regular deposits share one price path. The line sits between the deposit open
 * command and the end command, and a FAILED answer is recorded through
 * PBLPrinterUtils.updateFiscalInfo.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class PosnetRefundableDepositLineCommand extends PosnetAbstractCommand {

    public OrderItem orderItem;

    public PosnetRefundableDepositLineCommand(Printer printer, Order order, OrderItem orderItem) {
        super(printer, OrderPrintType.refundable_deposit);

        this.order = order;
        this.orderItem = orderItem;

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // The total includes the global discount and is made positive, then rounded by
        // PBLUtils.round.
        double grossPriceTotal = PBLUtils.round(Math.abs(orderItem.getGrossPriceTotalWithGlobalDiscount()));
        // Quantity must be non-zero, since it divides the total on the next line.
        double quantity = Math.abs(orderItem.getQuantity());
        // E.g. total -12.50 and quantity -5 give 12.5 / 5 = 2.5 per unit.
        double grossPriceUnit = PBLUtils.round(grossPriceTotal / quantity);
        // Only the refunded_refundable_deposit status gives a negative line; the abs calls have
        // already dropped any sign on the amounts.
        boolean isLinePositive = orderItem.getStatus() != Status.refunded_refundable_deposit;
        // Math.round avoids truncation error, so 2.5 becomes 250 cents.
        int priceInCents = (int) Math.round(grossPriceUnit * 100);

        // Locale.ENGLISH keeps a dot in the quantity, so the example sends
        // "trpack\tne0\tpr250\til5.000\t".
        return String.format(Locale.ENGLISH, "trpack\tne%d\tpr%d\til%.3f\t",
                isLinePositive ? 0 : 1, priceInCents, quantity);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Fiscal info is updated only on FAILED; success is recorded by the end command.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    public PosnetRefundableDepositLineCommand() {}
}
