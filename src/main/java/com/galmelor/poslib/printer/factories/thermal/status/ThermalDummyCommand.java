/*
 * Wraps a caller-supplied message, stored as given by the constructor and returned by initMessage,
 * with checksum use chosen by the caller.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalDummyCommand extends ThermalAbstractCommand {

    /**
     * Starts true, so an instance made with the no-argument constructor reports a checksum.
     */
    public boolean checksumEnabled = true;

    public ThermalDummyCommand(Printer printer, boolean checksumEnabled, String message) {
        super(printer, OrderPrintType.other);
        this.checksumEnabled = checksumEnabled;
        // The message is taken as given rather than built, so a null message stays null.
        this.message = message;
    }

    public ThermalDummyCommand() {}

    @Override
    public boolean hasChecksum() {
        return this.checksumEnabled;
    }

    @Override
    public String getCommand() {
        return "dummy";
    }

    @Override
    public String initMessage() {
        return this.message;
    }
}
