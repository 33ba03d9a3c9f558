/*
 * Reads the printer's totalizers with "stot" and shows their values. processResponse derives the
 * status from totalizersPattern. onPostExecute first runs the base-class handling, then forwards
 * the reply to a requesting app or, for a local transaction, builds a labeled multi-line summary
 * from the same pattern. The pattern is shared by both methods, so a SUCCESS status means the
 * local parse also finds a match.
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

public class PosnetStatusTotalizersCommand extends PosnetAbstractCommand {

    /**
     * Group 1 is the no field; the greedy ".+" skips the fields up to fn. Groups 2 to 12 then
     * follow in fixed order: fn, pa to pg, pn, ct and cn, all plain digit strings without a
     * decimal separator. For example "\tpa1250" gives group 3 = "1250".
     */
    public static final Pattern totalizersPattern = Pattern.compile("\\x02stot\\tno(\\d+)\\t.+\\tfn(\\d+)\\tpa(\\d+)\\tpb(\\d+)\\tpc(\\d+)\\tpd(\\d+)\\tpe(\\d+)\\tpf(\\d+)\\tpg(\\d+)\\tpn(\\d+)\\tct(\\d+)\\tcn(\\d+)\\t.*\\x03");

    /**
     * Constructor.
     *
     * @param printer Printer indicates which printer
     */
    public PosnetStatusTotalizersCommand(final Printer printer) {
        super(printer, OrderPrintType.other);
        // The no-argument constructor below leaves message unset.
        message = initMessage();
    }

    public PosnetStatusTotalizersCommand() {
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        return "stot\t";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, final POSlibApp app, Transaction transaction) {
        // The base-class post-processing runs first for both app and local transactions, before
        // the branch below.
        super.onPostExecute(status, response, app, transaction);
        if (transaction.isAppTransaction()) {
            try {
                // The status and raw reply go to the requesting app unchanged; a failure to send
                // is only logged.
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Matcher matcher = totalizersPattern.matcher(response);
            // find() accepts a frame anywhere in the reply, so extra bytes around it do not
            // prevent parsing.
            if (matcher.find()) {
                StringBuilder wrongFpFsSnB = new StringBuilder();
                // Lines follow group order: next report number, invoice counter, totalizers A to
                // G, receipt counter, canceled totalizer and canceled counter, each on its own
                // line.
                wrongFpFsSnB
                        .append(app.getString(R.string.printing_status_next_report_number) + " ")
                        .append(matcher.group(1))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_invoice_counter) + " ")
                        .append(matcher.group(2))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " A: ")
                        .append(matcher.group(3))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " B: ")
                        .append(matcher.group(4))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " C: ")
                        .append(matcher.group(5))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " D: ")
                        .append(matcher.group(6))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " E: ")
                        .append(matcher.group(7))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " F: ")
                        .append(matcher.group(8))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_totalizer) + " G: ")
                        .append(matcher.group(9))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_receipt_counter) + " ")
                        .append(matcher.group(10))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_canceled_totalizer) + " ")
                        .append(matcher.group(11))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_canceled_counter) + " ")
                        .append(matcher.group(12));
                app.showToast(wrongFpFsSnB.toString(), 0);
                PBLLog.e(this, wrongFpFsSnB.toString());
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
        // error is FAILED, and anything else stays UNKNOWN.
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        else if (totalizersPattern.matcher(response).find())
            return ResponseStatus.SUCCESS;
        else if (isCommandError(response) || isSyntaxError(response))
            return ResponseStatus.FAILED;
        else
            return ResponseStatus.UNKNOWN;
    }
}
