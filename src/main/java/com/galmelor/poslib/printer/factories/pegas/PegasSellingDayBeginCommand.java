/*
 * Opens the selling day with command byte ')' and a "1" field, and treats an "incorrect state"
 * refusal (NAK 0x34) as success. It reports only the 24-hours-without-closing error (0x61), either
 * to the app or as a toast.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class PegasSellingDayBeginCommand extends PegasAbstractCommand {

    public PegasSellingDayBeginCommand(Printer p) {
        super(p, OrderPrintType.other);
        this.message = initMessage();
    }

    public PegasSellingDayBeginCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(')');
        writeSegment("1", bos);
        return new String(bos.toByteArray());
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // processResponse turns NAK 0x34 into SUCCESS, so a FAILED status here carries some other
        // code. Only 0x61 is reported; other failures get nothing beyond the base handling.
        if (status == ResponseStatus.FAILED) {
            if (getErrorCode(response) == 0x61) {
                if (transaction.isAppTransaction()) {
                    try {
                        // App transactions get the raw response forwarded, and an IOException
                        // while sending is only logged.
                        AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                    } catch (IOException e) {
                        Log.e("GalmeLor", e.toString(), e);
                    }
                } else {
                    app.showToast(R.string.error_pegas_24h_without_closing, 2, new Object[0]);
                }
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // This check runs on the raw bytes before the base class, which would map any NAK to
        // FAILED. A response of 15 34 gives SUCCESS, 15 61 gives FAILED, 06 gives SUCCESS and an
        // empty one gives UNKNOWN.
        if (!StringUtils.isEmpty(response)) {
            byte[] bytes = response.getBytes();
            // a NAK with "incorrect state" (0x34) is treated as success
            if (bytes.length > 1 && bytes[0] == 0x15 && bytes[1] == 0x34) {
                return ResponseStatus.SUCCESS;
            }
        }
        return super.processResponse(response, app);
    }
}
