/*
 * Builds the Novitus paper-feed message from the line count followed by "#l", so 3 gives "3#l".
 * The two-argument constructor stores it as the command message, which is sent with a checksum.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

/**
 * Paper feed command
 */
public class NovitusPaperFeedCommand extends NovitusAbstractCommand
{
    private int lines;

    public NovitusPaperFeedCommand(Printer printer, int lines) {
        super(printer, OrderPrintType.other);
        this.lines = lines;
        this.message = this.initMessage();
    }

    public NovitusPaperFeedCommand() {
    }

    /**
     * Initiate command
     * @return the message text
     */
    @Override
    public String initMessage()
    {
        return this.lines + "#l";
    }

    @Override
    public boolean hasChecksum() { return true; }
}
