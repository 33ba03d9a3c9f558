/*
 * Builds the payment message for a receipt. When the printer rejects it with an error byte, it
 * reports that code to the app or shows a generic toast.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PegasPaymentCommand extends PegasAbstractCommand {
    public int receiptNumber;
    public double paidAmount;

    public PegasPaymentCommand(Printer p, int receiptNumber, Order order, double paidAmount) {
        super(p, OrderPrintType.receipt);
        this.receiptNumber = receiptNumber;
        this.order = order;
        this.paidAmount = paidAmount;
        this.message = initMessage();
    }

    public PegasPaymentCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Fields after the '0' command byte: receipt number, "16", order gross total, paid amount,
        // "0" and an empty field, each ended by 0x00.
        bos.write('0');
        writeSegment(Integer.toString(receiptNumber), bos);
        writeSegment("16", bos);
        // Locale.ENGLISH fixes the decimal point and "%.2f" gives two decimals, so 7.5 becomes
        // "7.50" and 20 becomes "20.00".
        writeSegment(String.format(Locale.ENGLISH, "%.2f", order.getGrossPriceTotal()), bos);
        writeSegment(String.format(Locale.ENGLISH, "%.2f", paidAmount), bos);
        writeSegment("0", bos);
        // An empty segment writes only its 0x00 terminator.
        writeSegment("", bos);
        return new String(bos.toByteArray());
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            int pegasError = getErrorCode(response);
            // A bare NAK with no second byte gives -1, so nothing is reported. Unlike the other
            // commands, app transactions are forwarded here only when an error byte is present.
            if (pegasError != -1) {
                if (transaction.isAppTransaction()) {
                    try {
                        AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                    } catch (IOException e) {
                        Log.e("GalmeLor", e.toString(), e);
                    }
                } else {
                    // Every code, not just 0x61 or 0x34, is passed as the toast's format argument.
                    app.showToast(R.string.error_pegas_generic, 2, new Object[]{getErrorCode(response)});
                }
            }
        }
    }
}
