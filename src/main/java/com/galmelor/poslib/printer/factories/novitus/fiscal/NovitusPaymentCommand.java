/*
 * Sends one fixed message, built in the constructor, as a receipt-type command with a checksum;
 * nothing in it depends on an order or on printer state.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusPaymentCommand extends NovitusAbstractCommand {

    public NovitusPaymentCommand(Printer printer) {
        super(printer, OrderPrintType.receipt);

        message = initMessage();
    }

    @Override
    public String initMessage() {
        return "99#i77/abc\rdef\r";
    }

    public NovitusPaymentCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
