/*
 * Sends one returned item as a sale line with a negated total, using the same '$' command and
 * field order as the transaction-line command. On failure it either forwards the raw response to
 * the app or shows a toast for two known error codes.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PegasItemReturnCommand extends PegasAbstractCommand {
    public int receiptNumber;
    public OrderItem item;

    public PegasItemReturnCommand(Printer p, int receiptNumber, OrderItem item) {
        super(p, OrderPrintType.item_return);
        this.receiptNumber = receiptNumber;
        this.item = item;
        this.message = initMessage();
    }

    public PegasItemReturnCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    /**
     * item must be set, because unlike the transaction-line command there is no fallback line when
     * it is null.
     */
    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('$');
        writeSegment(Integer.toString(receiptNumber), bos);
        writeSegment(item.getItemName(), bos);
        // The rounded gross total after global discount is negated, so a rounded total of 12.5 is
        // sent as "-12.5". Double.toString always uses a dot.
        writeSegment(Double
                .toString(-PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount())), bos);
        writeSegment(Character.toString(AbstractCommandFactory.getTaxCodeAsChar(item.getTaxCode())), bos);
        writeSegment(Double.toString(item.getQuantity()), bos);
        writeSegment(Double.toString(item.getGrossPriceSingle()), bos);
        writeSegment(item.getQuantityType(), bos);
        // Decoding as ISO-8859-1 keeps each CP852 byte of the item name as one char, so getBytes
        // recovers the exact bytes.
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // The extra reporting below runs only for FAILED results, after the base handling.
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            if (transaction.isAppTransaction()) {
                try {
                    AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                // getErrorCode returns -1 unless the response starts with NAK and has a second
                // byte, so such failures show no toast, nor do codes other than 0x61 and 0x34.
                int pegasError = getErrorCode(response);
                if (pegasError == 0x61) app.showToast(R.string.error_pegas_24h_without_closing, 2, new Object[0]);
                else if (pegasError == 0x34) app.showToast(R.string.error_pegas_incorrect_state, 2, new Object[0]);
            }
        }
    }
}
