/*
 * Queries the printer's software identity with "sid" and reports the name and version fields of
 * its reply. processResponse sets the status from softwarePattern. onPostExecute either forwards
 * the reply to a requesting app or shows the parsed name and version to the local user.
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

public class PosnetStatusSoftwareCommand extends PosnetAbstractCommand {

    /**
     * Group 1 is the nm field and group 2 the vr field. Both are greedy, so group 2 runs to the
     * last tab before the closing 0x03: "\tvr1.0\tzz\x03" gives "1.0", but "\tvr1.0\ta\tb\x03"
     * gives "1.0\ta".
     */
    public static final Pattern softwarePattern = Pattern.compile("\\x02sid\\tnm(.+)\\tvr(.+)\\t.*\\x03");

    /**
     * Constructor.
     *
     * @param printer Printer indicates which printer
     */
    public PosnetStatusSoftwareCommand(final Printer printer) {
        super(printer, OrderPrintType.other);
        // The no-argument constructor below leaves message unset.
        message = initMessage();
    }

    public PosnetStatusSoftwareCommand() {
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        return "sid\t";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // App transactions get the raw reply forwarded; an IOException is only logged.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Matcher matcher = softwarePattern.matcher(response);
            if (matcher.find()) {
                StringBuilder wrongFpFsSnB = new StringBuilder();
                // Produces the label followed by the name and version joined by one space, for
                // example "label X 1.0".
                wrongFpFsSnB
                        .append(app.getString(R.string.printing_status_version) + " ")
                        .append(matcher.group(1))
                        .append(' ')
                        .append(matcher.group(2));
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
        // error is FAILED, and anything else is UNKNOWN.
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        else if (softwarePattern.matcher(response).find())
            return ResponseStatus.SUCCESS;
        else if (isCommandError(response) || isSyntaxError(response))
            return ResponseStatus.FAILED;
        else
            return ResponseStatus.UNKNOWN;
    }
}
