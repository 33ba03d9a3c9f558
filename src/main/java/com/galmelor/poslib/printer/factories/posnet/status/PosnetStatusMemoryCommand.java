/*
 * Sends the "sfsk" query to a fiscal printer and turns the framed reply into readable status text.
 * processResponse sets the status by matching memoryPattern. onPostExecute either forwards the raw
 * reply to a requesting app or, for a local transaction, parses the same pattern again to build a
 * multi-line toast and log entry. Because both methods share the one pattern, a SUCCESS verdict
 * and a successful parse go together.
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

public class PosnetStatusMemoryCommand extends PosnetAbstractCommand {

    /**
     * Matches one reply frame between the 0x02 and 0x03 control characters; groups 3 to 13 are the
     * fields onPostExecute labels, with groups 5 to 11 being comma-decimal values for letters A to
     * G and group 13 exactly 12 characters. For example "rd12" gives group 3 = "12" and "va23,00"
     * gives group 5 = "23,00".
     */
    public static final Pattern memoryPattern = Pattern.compile("\\x02sfsk\\tfs(.)\\tcl(\\d+)\\trd(\\d+)\\tvt(\\d+)\\tva(\\d+,\\d+)\\tvb(\\d+,\\d+)\\tvc(\\d+,\\d+)\\tvd(\\d+,\\d+)\\tve(\\d+,\\d+)\\tvf(\\d+,\\d+)\\tvg(\\d+,\\d+)\\trw(.+)\\tnu(.{12})\\t.*\\x03");

    /**
     * Constructor.
     *
     * @param printer Printer indicates which printer
     */
    public PosnetStatusMemoryCommand(final Printer printer) {
        super(printer, OrderPrintType.other);
        // Sets the outgoing request text; the no-argument constructor below leaves message unset.
        message = initMessage();
    }

    public PosnetStatusMemoryCommand() {
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        return "sfsk\t";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // For an app transaction the status and raw reply are forwarded unchanged, and an
        // IOException while forwarding is only logged.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            // find() rather than matches() lets bytes before the 0x02 frame start, and after the
            // 0x03 end, pass without failing the match.
            Matcher matcher = memoryPattern.matcher(response);
            if (matcher.find()) {
                // Each line pairs a localized label with one capture group, separated by newlines;
                // the last line has no trailing newline.
                StringBuilder wrongFpFsSnB = new StringBuilder();
                wrongFpFsSnB
                        .append(app.getString(R.string.printing_status_daily_reports) + " ")
                        .append(matcher.group(3))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_vat_counter) + " ")
                        .append(matcher.group(4))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " A: ")
                        .append(matcher.group(5))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " B: ")
                        .append(matcher.group(6))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " C: ")
                        .append(matcher.group(7))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " D: ")
                        .append(matcher.group(8))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " E: ")
                        .append(matcher.group(9))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " F: ")
                        .append(matcher.group(10))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_rate) + " G: ")
                        .append(matcher.group(11))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_last_daily_report) + " ")
                        .append(matcher.group(12))
                        .append('\n')
                        .append(app.getString(R.string.printing_status_unique_number) + " ")
                        .append(matcher.group(13));
                app.showToast(wrongFpFsSnB.toString(), 0);
                PBLLog.i(this, wrongFpFsSnB.toString());
            } else {
                // Any reply that does not fit the pattern, including a printer error reply, shows
                // the protocol-error toast and logs the raw text.
                app.showToast(app.getString(R.string.error_wrong_protocol), 2);
                PBLLog.e(this, "status incorrect: " + response);
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Order matters: null or empty is UNKNOWN before any matching, a valid frame wins over the
        // error checks, and a reply that is neither valid nor a command or syntax error stays
        // UNKNOWN.
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        else if (memoryPattern.matcher(response).find())
            return ResponseStatus.SUCCESS;
        else if (isCommandError(response) || isSyntaxError(response))
            return ResponseStatus.FAILED;
        else
            return ResponseStatus.UNKNOWN;
    }
}
