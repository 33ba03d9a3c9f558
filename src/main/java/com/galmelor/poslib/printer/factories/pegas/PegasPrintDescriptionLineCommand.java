/*
 * Builds a description line: command byte '1', the line number, then the description text encoded
 * in CP852, each field ended by 0x00.
 */
package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PegasPrintDescriptionLineCommand extends PegasAbstractCommand {
    public int lineNumber;
    public String description;

    public PegasPrintDescriptionLineCommand(Printer p, int nr, String desc) {
        super(p, OrderPrintType.other);
        this.lineNumber = nr;
        this.description = desc;
        this.message = initMessage();
    }

    public PegasPrintDescriptionLineCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('1');
        writeSegment(Integer.toString(lineNumber), bos);
        writeSegment(description, bos);
        // ISO-8859-1 maps each byte, including any above 0x7F from CP852, to one char, so getBytes
        // re-encodes the description unchanged.
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
