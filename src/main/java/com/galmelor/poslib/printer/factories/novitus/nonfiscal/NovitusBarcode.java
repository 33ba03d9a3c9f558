/*
 * Builds a barcode printer command whose message is a fixed numeric prefix, then the barcode
 * value, then a carriage return, and which reports that it carries a checksum.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusBarcode extends NovitusAbstractCommand {

    public String barcodeValue;


    public NovitusBarcode(Printer printer, String barcodeValue){
        super(printer, OrderPrintType.other);
        this.barcodeValue = barcodeValue;

        // The message is built only after barcodeValue is assigned, because initMessage reads that
        // field.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        // Yields "254;249;$w" + value + "\r". Locale.ENGLISH keeps the digits ASCII on any device
        // locale, and a null value becomes the text "null".
        return String.format(Locale.ENGLISH,"%d;%d;$w",
                Integer.valueOf(254), Integer.valueOf(249)) + barcodeValue + "\r";
    }

    public NovitusBarcode(){}

    @Override
    public boolean hasChecksum() {
        return true;
    }
}
