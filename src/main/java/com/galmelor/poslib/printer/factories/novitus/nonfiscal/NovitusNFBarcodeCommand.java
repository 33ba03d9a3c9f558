/*
 * Builds a checksummed non-fiscal command that prints a barcode. The message holds two constant
 * codes written as decimal numbers, the $w marker, the barcode text and a closing carriage return.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusNFBarcodeCommand extends NovitusAbstractCommand{
    public String barcode;

    public NovitusNFBarcodeCommand(Printer printer, String barcode) {
        super(printer, OrderPrintType.other);
        this.barcode = barcode;
        // The message is built after barcode is set because it embeds the barcode; a null barcode
        // becomes the text null through string concatenation.
        message = initMessage();
    }

    public NovitusNFBarcodeCommand() {}

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage(){
        return String.format(Locale.ENGLISH, "%d;%d$w",0xFE,0xFC)+barcode+'\r';
    }
}
