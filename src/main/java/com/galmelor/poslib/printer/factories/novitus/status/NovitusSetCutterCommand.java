/*
 * Builds a fixed printer setting command whose single value is taken from the cutEnabled flag,
 * sent with a checksum; any reply counts as success.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusSetCutterCommand extends NovitusAbstractCommand {

    public boolean cutEnabled;

    @Override
    public String initMessage() {
        // true is written as 1 and false as 0; the constructor assigns the flag before building
        // the message, so later flag changes are not reflected.
        return "1^c66\r" + (cutEnabled ? 1 : 0) + "\r";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp context) {
        return ResponseStatus.SUCCESS;
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    public NovitusSetCutterCommand() {
    }

    public NovitusSetCutterCommand(Printer printer, boolean enableCutter) {
        super(printer, OrderPrintType.other);
        this.cutEnabled = enableCutter;
        this.message = initMessage();
    }
}
