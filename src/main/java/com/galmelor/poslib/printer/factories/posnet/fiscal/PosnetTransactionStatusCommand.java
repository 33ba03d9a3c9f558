/*
 * Sends the fixed transaction-status query strns, followed by a tab, using OrderPrintType.other
 * rather than receipt. It overrides no response handling, so the base class processes the reply.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetTransactionStatusCommand extends PosnetAbstractCommand {

    public PosnetTransactionStatusCommand(Printer printer) {
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }

    public PosnetTransactionStatusCommand() {}

    @Override
    public String initMessage() {
        return "strns\t";
    }
}
