/*
 * Builds a checksummed non-fiscal barcode command whose message is made once in the constructor,
 * after barcodeData has been stored.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;

public class ThermalNFBarcodeCommand extends ThermalAbstractCommand {

    public String barcodeData;

    public ThermalNFBarcodeCommand(Printer printer, String barcodeData) {
        super(printer, OrderPrintType.barcode);
        this.barcodeData = barcodeData;
        this.message = initMessage();
    }

    public ThermalNFBarcodeCommand() {}

    @Override
    public String getCommand() {
        return "$w";
    }

    @Override
    public String initMessage() {
        // Both numbers print in decimal, so the message starts with "22;254;0$w". The barcode text
        // follows and a carriage return ends it. A null barcodeData is appended as the text
        // "null".
        return String.format(Locale.ENGLISH,
                "%d;%d;0$w", 0x16, 0xFE) + barcodeData + '\r';
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }
}
