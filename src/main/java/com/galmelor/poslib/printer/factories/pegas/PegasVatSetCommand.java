package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Sets a VAT rate on the printer for the given code.
 */
public class PegasVatSetCommand extends PegasAbstractCommand {
    public String vatCode;
    public double vatRate;

    public PegasVatSetCommand(Printer p, String vatCode, double vatRate) {
        super(p, OrderPrintType.other);
        this.vatCode = vatCode;
        this.vatRate = vatRate;
        this.message = initMessage();
    }

    public PegasVatSetCommand() {
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The command byte 0xbe is outside ASCII. Because getBytes() decodes and re-encodes the
        // message in the default charset, how this byte reaches the printer depends on that
        // charset.
        bos.write(0xbe);
        writeSegment("Pegas006", bos);
        writeSegment(vatCode, bos);
        // The rate is truncated to an int, so 8.5 is sent as "8".
        writeSegment(String.format(Locale.ENGLISH, "%d", (int) vatRate), bos);
        writeSegment("1", bos);
        return new String(bos.toByteArray());
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }
}
