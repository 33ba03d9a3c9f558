/*
 * Produces a command whose message is only the feed sequence for the given number of lines, built
 * once in the constructor; the no-argument constructor builds no message.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class EPosPaperFeedCommand extends EPosAbstractCommand {

    public int lines;

    public EPosPaperFeedCommand(Printer printer, int lines) {
        super(printer, OrderPrintType.other);
        this.lines = lines;

        this.message = initMessage();
    }

    public EPosPaperFeedCommand() {
    }

    @Override
    public String initMessage() {
        return feed(lines);
    }

}
