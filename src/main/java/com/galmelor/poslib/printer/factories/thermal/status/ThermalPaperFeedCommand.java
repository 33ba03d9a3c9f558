/*
 * Sends a checksummed command whose message is the stored line count followed by "#l", built once
 * in the constructor.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalPaperFeedCommand extends ThermalAbstractCommand {
    public int feedLines;

    public ThermalPaperFeedCommand(final Printer printer, final int feedLines) {
        super(printer, OrderPrintType.other);
        this.feedLines = feedLines;
        this.message = initMessage();
    }

    public ThermalPaperFeedCommand() {}

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#l";
    }

    @Override
    public String initMessage() {
        // The count is written in decimal with no range check, so 3 gives "3#l", 0 gives "0#l" and
        // -2 gives "-2#l".
        return feedLines + getCommand();
    }
}
