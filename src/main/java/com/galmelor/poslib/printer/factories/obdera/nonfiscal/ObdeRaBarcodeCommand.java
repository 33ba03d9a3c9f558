/*
 * Builds a non-fiscal printout holding one barcode and sends it to the ObdeRa "/printNonFiscal"
 * endpoint.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;

import java.util.UUID;

public class ObdeRaBarcodeCommand extends ObdeRaAbstractCommand {

    public String barcode;

    public ObdeRaBarcodeCommand() {
    }

    public ObdeRaBarcodeCommand(Printer printer, String barcode) {
        super(printer, OrderPrintType.barcode);
        this.barcode = barcode;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            // Each build uses a fresh random UUID, so rebuilding the message yields a different
            // printout id. Any exception while building is logged and leaves the message empty.
            ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
            printout.addBarcode(barcode);
            return printout.build().toString();

        } catch (Exception e) {
            Log.e("ObdeRaPeriodicReport", e.toString(), e);
        }
        return "";
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }
}
