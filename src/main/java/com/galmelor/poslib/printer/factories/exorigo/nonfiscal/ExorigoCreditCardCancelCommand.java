package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.content.Context;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

/**
 * Card payment cancellation slip: the confirmation slip (ExorigoCreditCardPaymentConfirmationCommand)
 * with the cancel title and the canceled print type.
 */
public class ExorigoCreditCardCancelCommand extends ExorigoCreditCardPaymentConfirmationCommand {

    public double amount;

    public ExorigoCreditCardCancelCommand(Printer printer, Context context, double amount, Location location, Order order,
                                          boolean clientCopy, PaymentTerminalInfo terminalInfo) {
        super(printer, context, PaymentTerminalTransactionType.CANCEL, terminalInfo, location, clientCopy, order);
        this.amount = amount;
    }

    public ExorigoCreditCardCancelCommand() {}
}
