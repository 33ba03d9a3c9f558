/*
 * Asks the printer for the state of the current transaction with "strns" and shows the result.
 * processResponse sets the status from transactionPattern. onPostExecute either forwards the raw
 * reply to a requesting app or, for a local transaction, parses it with the same pattern into
 * labeled lines. Unlike the other status queries, this command is created with the receipt print
 * type.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLLog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosnetStatusTransactionCommand extends PosnetAbstractCommand {

    /**
     * "to(.?)" accepts zero or one character, so an empty to field still matches. The two greedy
     * ".+" runs skip fields whose values are not captured. Groups 2 to 8 are integer values for A
     * to G, and groups 9 and 10 are the re and fp digits; for example "\tre500\tfp1000" gives
     * "500" and "1000".
     */
    public static final Pattern transactionPattern = Pattern.compile("\\x02strns\\tto(.?)\\t.+\\tva(\\d+)\\tvb(\\d+)\\tvc(\\d+)\\tvd(\\d+)\\tve(\\d+)\\tvf(\\d+)\\tvg(\\d+)\\t.+\\tre(\\d+)\\tfp(\\d+)\\t.*\\x03");

    /**
     * Constructor.
     *
     * @param printer Printer indicates which printer
     */
    public PosnetStatusTransactionCommand(final Printer printer) {
        // Uses the receipt print type, where the sibling status commands use other; the
        // no-argument constructor leaves message unset.
        super(printer, OrderPrintType.receipt);
        message = initMessage();
    }

    public PosnetStatusTransactionCommand() {
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        return "strns\t";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // App transactions receive the reply unchanged; an IOException while sending is only
        // logged.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Matcher matcher = transactionPattern.matcher(response);
            if (matcher.find()) {
                StringBuilder wrongFpFsSnB = new StringBuilder();
                // Lines follow group order: open-transaction flag, totalizers A to G, then changes
                // and payments; an empty to field yields a label with nothing after it.
                wrongFpFsSnB
                        .append(app.getString(R.string.printing_status_transaction_open) + " ")
                        .append(matcher.group(1))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " A: ")
                        .append(matcher.group(2))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " B: ")
                        .append(matcher.group(3))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " C: ")
                        .append(matcher.group(4))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " D: ")
                        .append(matcher.group(5))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " E: ")
                        .append(matcher.group(6))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " F: ")
                        .append(matcher.group(7))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " G: ")
                        .append(matcher.group(8))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_changes) + " ")
                        .append(matcher.group(9))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_payments) + " ")
                        .append(matcher.group(10));
                app.showToast(wrongFpFsSnB.toString(), 0);
                PBLLog.i(this, wrongFpFsSnB.toString());
            } else {
                // A reply without a matching frame shows the protocol-error toast and logs the raw
                // reply.
                app.showToast(app.getString(R.string.error_wrong_protocol), 2);
                PBLLog.e(this, "status incorrect: " + response);
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Null or empty is UNKNOWN, a matching frame is SUCCESS, a recognized command or syntax
        // error is FAILED, and any other reply is UNKNOWN.
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        else if (transactionPattern.matcher(response).find())
            return ResponseStatus.SUCCESS;
        else if (isCommandError(response) || isSyntaxError(response))
            return ResponseStatus.FAILED;
        else
            return ResponseStatus.UNKNOWN;
    }
}
