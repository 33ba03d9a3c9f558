/*
 * Builds a checksummed non-fiscal end command whose message carries the given end code between
 * fixed fields.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusNFEndCommand extends NovitusAbstractCommand{
    public int endCode;

    public NovitusNFEndCommand(int endCode, Printer printer) {
        super(printer,OrderPrintType.other);
        this.endCode = endCode;
        // Called after endCode is assigned, since the message embeds it.
        message = initMessage();
    }

    public NovitusNFEndCommand() {}

    @Override
    public long getResponseTimeout() {
        // Waits 800, four times the 200 that the header and line commands use.
        return 800;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage(){
        // For example, endCode 3 gives 1;3;0;0$w.
        return String.format(Locale.ENGLISH, "1;%d;0;0$w",endCode);
    }
}
