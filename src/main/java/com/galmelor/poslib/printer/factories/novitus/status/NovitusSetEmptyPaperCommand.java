/*
 * Builds a fixed printer setting command whose single value comes from the alarmDisabled flag,
 * sent with a checksum; any reply counts as success.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusSetEmptyPaperCommand extends NovitusAbstractCommand {

    public boolean alarmDisabled;

    @Override
    public String initMessage() {
        // The flag is inverted: alarmDisabled true writes 0 and false writes 1; the message is
        // fixed at construction, after the flag is set.
        return "1^c107\r" + (alarmDisabled ? 0 : 1) + "\r";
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

    public NovitusSetEmptyPaperCommand() {
    }

    public NovitusSetEmptyPaperCommand(Printer printer, boolean alarmDisabled) {
        super(printer, OrderPrintType.other);
        this.alarmDisabled = alarmDisabled;
        this.message = initMessage();
    }
}
