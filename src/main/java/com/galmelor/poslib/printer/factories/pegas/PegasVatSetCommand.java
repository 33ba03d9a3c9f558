package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
        // The command byte 0xbe is outside ASCII; the message keeps it as one ISO-8859-1 char,
        // which getBytes() encodes back to the same byte.
        bos.write(0xbe);
        writeSegment("Pegas006", bos);
        writeSegment(vatCode, bos);
        // The rate is truncated to an int, so 8.5 is sent as "8".
        writeSegment(String.format(Locale.ENGLISH, "%d", (int) vatRate), bos);
        writeSegment("1", bos);
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }
}
