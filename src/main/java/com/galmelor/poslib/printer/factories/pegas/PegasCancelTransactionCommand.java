/*
 * Builds the cancel-transaction message: '+' then the decimal transaction number, which the base
 * getBytes frames and checksums.
 */
package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;

public class PegasCancelTransactionCommand extends PegasAbstractCommand {
    public int transactionNumber;

    public PegasCancelTransactionCommand(Printer p, int transactionNumber) {
        super(p, OrderPrintType.other);
        this.transactionNumber = transactionNumber;
        this.message = initMessage();
    }

    public PegasCancelTransactionCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('+');
        byte[] bytes = Integer.toString(transactionNumber).getBytes();
        bos.write(bytes, 0, bytes.length);
        // The first 0x00 ends the number field and the second ends an empty field. For number 42
        // the frame is 1c 01 2b 34 32 00 00 04 34, and the last byte is the XOR checksum.
        bos.write(0x00);
        bos.write(0x00);
        return new String(bos.toByteArray());
    }
}
