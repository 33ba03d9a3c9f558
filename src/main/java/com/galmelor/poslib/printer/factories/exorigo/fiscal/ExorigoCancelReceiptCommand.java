package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;

/**
 * Cancels a receipt left open on the printer, with the frames of ExorigoCancelAllReceiptCommand.
 * When it follows an ExorigoPrintStatusCommand it is sent only if that status reported an open
 * transaction; without one (the test printout, cancel-transaction) it is always sent.
 */
public class ExorigoCancelReceiptCommand extends ExorigoCancelAllReceiptCommand {

    public ExorigoPrintStatusCommand statusCommand;

    public ExorigoCancelReceiptCommand(Printer printer, Order order, ExorigoPrintStatusCommand statusCommand) {
        super(printer);
        this.order = order;
        this.statusCommand = statusCommand;
    }

    public ExorigoCancelReceiptCommand() {
    }

    @Override
    public boolean skip() {
        return statusCommand != null && !statusCommand.isCloseTransaction();
    }
}
