/*
 * Asks a fiscal thermal printer for the stored data of one daily report, chosen by reportIndex,
 * and routes the answer. App transactions get the raw reply forwarded. Otherwise a successful
 * reply is parsed with getMatcher and, when it carries a record number above one, passed on as
 * report data, after which a broadcast is sent whatever the status.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Special print command for daily report data (only for fiscal print)
 *
 */
public class ThermalDailyReportDataCommand extends ThermalAbstractCommand {

    /**
     * Kept as text and inserted verbatim into the message; the no-arg constructor defaults it to
     * "1".
     */
    public String reportIndex;

    public ThermalDailyReportDataCommand(Printer printer, String reportIndex) {
        super(printer, OrderPrintType.daily_report);
        this.reportIndex = reportIndex;
        this.message = initMessage();
    }

    public ThermalDailyReportDataCommand() {
        reportIndex = "1";
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#s";
    }

    /**
     * First group of regex pattern is the daily report data number.
     */
    public Matcher getMatcher(String response) {
        // The reply needs at least one character before "P", then digits, "#X", six
        // semicolon-terminated numbers, the captured number and at least one more character; for
        // example "aP1#X1;2;3;4;5;6;42z" captures "42".
        return Pattern.compile(".+P\\d+#X\\d+;\\d+;\\d+;\\d+;\\d+;\\d+;(\\d+).+").matcher(response);
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        // With the default index the message is "260;#s1/".
        return "260;" + getCommand() + reportIndex + "/";
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintIntent(application, responseStatus, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Log.i(getTag(), response);
            if (responseStatus.equals(ResponseStatus.SUCCESS)) {
                Matcher matcher = getMatcher(response);
                if (matcher.find()) {
                    // A captured number too large for int makes Integer.valueOf throw
                    // NumberFormatException.
                    int intValue = Integer.valueOf(matcher.group(1));
                    // Values 0 and 1 are both treated as no record, so only 2 and higher are
                    // forwarded.
                    if (intValue == 0 || intValue == 1) {
                        Log.i(getTag(), "brak rekordu");
                    } else {
                        PBLPrinterUtils.sendReturnReportPrinterData(application, printer, response);
                    }
                } else {
                    Log.i(getTag(), "brak rekordu");
                }
            }

            // Sent on every non-app path, including failures and replies without a record, so
            // listeners receive it regardless of outcome.
            application.sendBroadcast(new Intent("org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
        }
    }
}
