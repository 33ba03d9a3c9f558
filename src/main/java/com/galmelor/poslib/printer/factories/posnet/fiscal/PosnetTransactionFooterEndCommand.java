/*
 * Sends the fixed footer-end command trftrend, followed by a tab, and overrides the base response
 * timeout with 200.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.ResponseUnknownFinalCommand;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetTransactionFooterEndCommand extends PosnetAbstractCommand implements ResponseUnknownFinalCommand {

    public PosnetTransactionFooterEndCommand(Printer printer) {
        super(printer, OrderPrintType.receipt);
        this.message = initMessage();
    }

    public PosnetTransactionFooterEndCommand() {}

    @Override
    public String initMessage() {
        return "trftrend\t";
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }
    /**
     * Returning itself lets this command be replayed in the list that
     * PosnetTransactionEndCommand.getFinalCommands builds from ResponseUnknownFinalCommand
     * entries.
     */
    @Override
    public AbstractCommand getCommand() {
        return this;
    }

}
