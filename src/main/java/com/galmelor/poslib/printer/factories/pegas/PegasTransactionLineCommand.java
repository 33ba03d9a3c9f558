/*
 * Builds one sale line of a transaction: command byte '$', then transaction number, item name,
 * rounded gross total after global discount, tax code char, quantity, single gross price and
 * quantity type, each ended by 0x00. A null item yields a fixed test line instead. On failure the
 * raw response is forwarded for app transactions; otherwise a toast appears for codes 0x61 and
 * 0x34.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.content.Context;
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

public class PegasTransactionLineCommand extends PegasAbstractCommand {
    public int transactionNumber;
    public Context context;
    public OrderItem item;

    public PegasTransactionLineCommand(Printer p, int transactionNumber, OrderItem item,
                                       OrderPrintType type, Context context) {
        super(p, type);
        this.transactionNumber = transactionNumber;
        this.item = item;
        this.message = initMessage();
        // context is set after initMessage, which does not read it.
        this.context = context;
    }

    public PegasTransactionLineCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('$');
        writeSegment(Integer.toString(transactionNumber), bos);
        if (item != null) {
            writeSegment(item.getItemName(), bos);
            writeSegment(Double
                    .toString(PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount())), bos);
            writeSegment(Character.toString(AbstractCommandFactory.getTaxCodeAsChar(item.getTaxCode())), bos);
            writeSegment(Double.toString(item.getQuantity()), bos);
            writeSegment(Double.toString(item.getGrossPriceSingle()), bos);
            writeSegment(item.getQuantityType(), bos);
        } else {
            writeSegment("Test drukarki", bos);
            writeSegment("10.00", bos);
            writeSegment("A", bos);
            writeSegment("1.00", bos);
            writeSegment("10.00", bos);
            writeSegment("kg", bos);
        }
        // ISO-8859-1 keeps each CP852 byte of the name as one char, so getBytes restores the exact
        // bytes.
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            if (transaction.isAppTransaction()) {
                try {
                    AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                // getErrorCode gives -1 for a response without a NAK and a second byte, so such
                // failures show no toast, nor does any code besides 0x61 and 0x34.
                int pegasError = getErrorCode(response);
                if (pegasError == 0x61) app.showToast(R.string.error_pegas_24h_without_closing, 2, new Object[0]);
                else if (pegasError == 0x34) app.showToast(R.string.error_pegas_incorrect_state, 2, new Object[0]);
            }
        }
    }
}
