/*
 * Opens a transaction for an order with command byte ' ', the transaction number and five "0"
 * fields, each ended by 0x00, and exposes the order through getOrder. On failure it forwards the
 * raw response for app transactions, or otherwise shows a toast for codes 0x61 and 0x34.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PegasTransactionStartCommand extends PegasAbstractCommand implements OnAppPrinterResponse {

    public int transactionNumber;

    public PegasTransactionStartCommand(Printer p, int transactionNumber, Order order,
                                        OrderPrintType type) {
        super(p, type);
        this.order = order;
        // transactionNumber must be set before initMessage runs; otherwise the message would carry
        // 0.
        this.transactionNumber = transactionNumber;
        this.message = initMessage();
    }

    public PegasTransactionStartCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The invoice-start command uses this same command byte and field count, but sends "9" in
        // place of the first "0".
        bos.write(' ');
        writeSegment(Integer.toString(transactionNumber), bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        writeSegment("0", bos);
        // All bytes are ASCII, so the default-charset String survives the ISO-8859-1 re-encoding
        // in getBytes byte for byte. Number 7 gives 20 37 00 followed by five 30 00 pairs.
        return new String(bos.toByteArray());
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            if (transaction.isAppTransaction()) {
                try {
                    // An IOException while forwarding is only logged and is not raised further.
                    AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                int pegasError = getErrorCode(response);
                if (pegasError == 0x61) app.showToast(R.string.error_pegas_24h_without_closing, 2, new Object[0]);
                else if (pegasError == 0x34) app.showToast(R.string.error_pegas_incorrect_state, 2, new Object[0]);
            }
        }
    }
}
