/*
 * Builds a T command with the letter c and a zero amount. getBytes sends it followed by a separate
 * N command, each wrapped between the greeting and farewell byte pairs. No order is involved and
 * no response handlers are overridden.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExorigoCancelAllReceiptCommand extends ExorigoAbstractCommand {

    public ExorigoCancelAllReceiptCommand(Printer printer) {
        super(printer, OrderPrintType.receipt);
        this.message = initMessage();
    }

    @Override
    public byte[] getBytes() {
        // Only the message is sanitized; the N block is written as a fixed string.
        final byte[] sanitizedOrderItem = PBLStringUtils.sanitize(message).getBytes(CHARSET);
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(27);
        buffer.write(128); // printer greeting
        buffer.write(sanitizedOrderItem, 0, sanitizedOrderItem.length);
        buffer.write(27);
        buffer.write(131); // printer farewell
        buffer.write(27);
        buffer.write(128); // printer greeting
        {
            final byte[] reportXReason = "N".getBytes(CHARSET);
            buffer.write(reportXReason, 0, reportXReason.length);
        }
        buffer.write(27);
        buffer.write(131); // printer farewell
        return buffer.toByteArray();
    }

    @Override
    public String getCommand() {
        return "T";
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(getCommand().getBytes(CHARSET));
            os.write(27);
            os.write(129);
            // The amount is fixed at 0.0, so the message is the same for every printer.
            os.write(("c" + PBLStringUtils.getMoneyStringWithoutCurrency(0.0)).getBytes(CHARSET));
            return new String(os.toByteArray(), CHARSET);
        } catch (IOException e) {
            Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
        }
        return "";
    }

    public ExorigoCancelAllReceiptCommand() {}

}
