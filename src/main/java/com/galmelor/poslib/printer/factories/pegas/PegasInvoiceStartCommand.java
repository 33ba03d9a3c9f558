/*
 * Builds the invoice-start message: command byte ' ', the invoice number, then the fields "9",
 * "0", "0", "0", "0", each ended by 0x00.
 */
package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;

public class PegasInvoiceStartCommand extends PegasAbstractCommand {

    public int invoiceNumber;

    public PegasInvoiceStartCommand(Printer p, int invoiceNumber) {
        super(p, OrderPrintType.invoice);
        this.invoiceNumber = invoiceNumber;
        this.message = initMessage();
    }

    public PegasInvoiceStartCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(' ');
        writeSegment(Integer.toString(invoiceNumber), bos);
        // The command byte and field count match the transaction-start message; only this second
        // field differs, "9" here and "0" there.
        writeSegment("9", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        return new String(bos.toByteArray());
    }
}
