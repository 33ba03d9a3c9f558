/*
 * Sends a fixed command string with no checksum and relies on inherited behaviour for response
 * handling and timeout.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusOpenDrawerCommand extends NovitusAbstractCommand {
    @Override
    public String initMessage() {
        return "1$d";
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusOpenDrawerCommand() {
    }

    public NovitusOpenDrawerCommand(Printer printer) {
        // The message is set only by this constructor; the no-argument one leaves it unset.
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }
}
