/*
 * Builds a checksummed non-fiscal command that puts the stored end mode into a fixed message. The
 * message is made once in the constructor, after the field is set.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;

public class ThermalNFEndCommand extends ThermalAbstractCommand {
    public int endMode = 0;

    public ThermalNFEndCommand(final int endMode, final Printer printer) {
        super(printer, OrderPrintType.other);
        this.endMode = endMode;
        this.message = initMessage();
    }

    public ThermalNFEndCommand() {}

    /**
     * The timeout is 800, four times the 200 used by the header and line commands.
     */
    @Override
    public long getResponseTimeout() {
        return 800L;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$w";
    }

    @Override
    public String initMessage() {
        // With endMode 2 the message is "1;2;0;0$w".
        return String.format(Locale.ENGLISH, "1;%d;0;0$w", endMode);
    }
}
