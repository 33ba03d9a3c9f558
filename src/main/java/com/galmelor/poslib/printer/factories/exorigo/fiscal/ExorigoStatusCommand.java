/*
 * Queries an Exorigo fiscal printer's status and turns error bits in the reply into a FAILED
 * result. getBytes wraps the sanitized message between an ESC byte (27) and a trailing byte 9, and
 * processResponse passes the reply to parseStatus. onPostExecute then either forwards the result
 * for an app transaction through AppSendConnectionUtils or, for any other transaction, shows a
 * printer-status alert on failure. A static counter, shared by all instances, tracks how many
 * replies passed the checks.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * attempts to get status of printer
 */
public class ExorigoStatusCommand extends ExorigoAbstractCommand {

    /**
     * Static and never reset in this class. It rises only when parseStatus returns SUCCESS, not on
     * FAILED or on a missing reply.
     */
    public static int responseCount = 0;

    public ExorigoStatusCommand(Printer printer, Order order, OrderPrintType type) {
        super(printer, type);
        this.order = order;
        this.message = initMessage();
    }

    public ExorigoStatusCommand() {
    }

    private ResponseStatus parseStatus(final String response) {
        if (response == null || response.length() == 0) return ResponseStatus.UNKNOWN;

        Log.w(ExorigoStatusCommand.class.getName(), "Response byte: " + HexUtils.hexify(response.getBytes(CHARSET), true));

        // error flags are checked on every response; the length comes from CHARSET, as the
        // bytes indexed below do
        if (response.getBytes(CHARSET).length > 5) {
            // Only byte 4 is inspected, for the bits with values 2, 4 and 8. For example, byte 4
            // equal to 0x06 fails at this first test, while 0x01 passes all three tests and the
            // reply counts as SUCCESS. Replies of five bytes or fewer skip the checks and succeed.
            if ((response.getBytes(CHARSET)[4] & 2) != 0) {
                return ResponseStatus.FAILED;
            } else if ((response.getBytes(CHARSET)[4] & 4) != 0) {
                return ResponseStatus.FAILED;
            } else if ((response.getBytes(CHARSET)[4] & 8) != 0) {
                return ResponseStatus.FAILED;
            }
        }
        responseCount++;
        return ResponseStatus.SUCCESS;
    }

    @Override
    public byte[] getBytes() {
        final byte[] lineBytes = PBLStringUtils.sanitize(message).getBytes(CHARSET);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(27);
        baos.write(lineBytes, 0, lineBytes.length);
        baos.write(9);
        return baos.toByteArray();
    }

    @Override
    public String getCommand() {
        return "+";
    }

    @Override
    public String initMessage() {
        return getCommand();
    }

    @Override
    public void onPostExecute(
            final ResponseStatus responseStatus,
            final String response,
            final POSlibApp actionListener,
            final Transaction transaction
    ) {
        super.onPostExecute(responseStatus, response, actionListener, transaction);
        // App transactions are sent the result whatever its status. A send failure is only logged,
        // so the command still completes.
        if (transaction.isAppTransaction()) {
            // notify the app about the status
            try {
                AppSendConnectionUtils.sendPrintIntent(actionListener, responseStatus, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            // Other transactions alert only on FAILED; SUCCESS and UNKNOWN need no further action
            // here.
            if (responseStatus == ResponseStatus.FAILED) {
                PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, actionListener, AlertType.printerStatusError);
            }
        }
    }

    @Override
    public ResponseStatus processResponse(final String response, final POSlibApp actionListener) {
        return parseStatus(response);
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }
}
