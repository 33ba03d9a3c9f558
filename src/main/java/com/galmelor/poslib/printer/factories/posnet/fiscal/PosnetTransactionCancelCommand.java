/*
 * Sends the fixed Posnet command "trcancel\t" to cancel the open transaction, under a print type
 * chosen by the caller.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetTransactionCancelCommand extends PosnetAbstractCommand {

    /**
     * The type comes from the caller, so a cancel is filed under whichever flow it interrupts.
     */
    public PosnetTransactionCancelCommand(Printer printer, OrderPrintType type) {
        super(printer, type);

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return "trcancel\t";
    }

    public PosnetTransactionCancelCommand() {}

    @Override
    public long getResponseTimeout() {
        // 200 is the shortest timeout among these commands.
        return 200L;
    }
}
