/*
 * Builds a Novitus QR code message from the fixed values 200 and 249 joined by semicolons, then
 * "$w", the data and a carriage return, so "ABC" gives "200;249;$wABC\r". The two-argument
 * constructor stores it as the command message, which is sent with a checksum.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusQrCode extends NovitusAbstractCommand
{
    private String data;

    public NovitusQrCode(Printer printer, String data) {
        super(printer, OrderPrintType.other);
        this.data = data;
        this.message = this.initMessage();
    }

    public NovitusQrCode() {
    }

    /**
     * Initiate command
     * @return the message text
     */
    @Override
    public String initMessage()
    {
        int cellSize = 200;
        int levelEC = 249;

        String qrString = String.format(Locale.ENGLISH,"%d;%d;$w", cellSize, levelEC) + data + "\r";

        return qrString;
    }

    @Override
    public boolean hasChecksum() { return true; }
}
