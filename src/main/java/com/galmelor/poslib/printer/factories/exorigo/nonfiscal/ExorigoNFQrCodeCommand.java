/*
 * Builds a non-fiscal QR code command whose message is "q", then the fixed text "BR:1:10:0:", then
 * the data. The constructor computes it once, so changing data afterwards leaves the message as it
 * was.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

public class ExorigoNFQrCodeCommand extends ExorigoAbstractCommand {

    public String data;

    public ExorigoNFQrCodeCommand(Printer printer, String data, OrderPrintType type){
        super(printer, type);
        this.data = data;
        message = initMessage();
    }

    @Override
    public String getCommand() {
        return "q";
    }

    @Override
    public String initMessage() {
        return getCommand() + "BR:1:10:0:" + data;
    }

    @Override
    public long getResponseTimeout() {
        return 200L;
    }

    /**
     * Data and message stay unset.
     */
    public ExorigoNFQrCodeCommand(){};
}
