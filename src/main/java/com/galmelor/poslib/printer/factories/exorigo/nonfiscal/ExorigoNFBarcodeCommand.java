/*
 * Builds one non-fiscal barcode print command. Its message is the single-letter command, the
 * report field, a fixed line field of "58", a fixed parameter segment and the barcode data, all
 * joined without separators. The message is assembled once, in the constructor.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

public class ExorigoNFBarcodeCommand extends ExorigoAbstractCommand {

    public String barcodeData;
    protected String report;
    protected String line;

    public ExorigoNFBarcodeCommand(Printer printer, String report, String barcodeData ,OrderPrintType printType) {
        super(printer, printType);
        this.barcodeData = barcodeData;
        this.report = report;
        // Unlike the report field, the line field is not taken from the caller.
        this.line = "58";
        // The message is built here, so later changes to barcodeData or report do not change what
        // is sent.
        message = initMessage();

    }


    @Override
    public String getCommand() {
        return "Z";
    }


    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCommand());
        sb.append(report);
        sb.append(line);
        sb.append("I:D0:40:40:");
        sb.append(barcodeData);
        return sb.toString();
    }

    /**
     * Leaves barcodeData, report and message unset, so the command has nothing to send until they
     * are filled in.
     */
    public ExorigoNFBarcodeCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200L;
    }
}
