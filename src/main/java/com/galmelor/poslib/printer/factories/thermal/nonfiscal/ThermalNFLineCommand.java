/*
 * Builds a checksummed non-fiscal text command. The message is a code-and-length prefix followed
 * by any number of text lines, each closed by a carriage return, and it is built once in the
 * constructor.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;

public class ThermalNFLineCommand extends ThermalAbstractCommand {
    public String[] lines;
    public int lineCode, lineLength;

    public ThermalNFLineCommand(final int lineCode, final int lineLength, final Printer printer,
                                final String... lines) {
        super(printer, OrderPrintType.other);
        this.lineCode = lineCode;
        this.lineLength = lineLength;
        // The varargs array is kept as passed. The message is built right after, so later changes
        // to the array do not reach it.
        this.lines = lines;
        this.message = initMessage();
    }

    public ThermalNFLineCommand() {}

    @Override
    public String getCommand() {
        return "$w";
    }

    @Override
    public long getResponseTimeout() {
        return 200L;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage() {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ENGLISH, "%d;%d$w", lineCode, lineLength));
        // A null array leaves only the prefix. With lineCode 3, lineLength 2 and lines "A" and
        // "B", the message is "3;2$wA\rB\r".
        if (lines != null) {
            for (String line : lines) {
                sb.append(line);
                sb.append('\r');
            }
        }
        return sb.toString();
    }
}
