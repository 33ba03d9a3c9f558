/*
 * Requests printer information with "24#s". For local transactions, it pulls a report number from
 * the reply and uses it to request daily report data. App transactions instead get the raw reply
 * sent back to their device. When the status is not SUCCESS or no report number is found, a
 * daily-report-data broadcast is sent instead.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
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

public class ThermalGetPrinterInfoCommand extends ThermalAbstractCommand {
    public ThermalGetPrinterInfoCommand(Printer printer) {
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }

    public ThermalGetPrinterInfoCommand() {}

    @Override
    public String getCommand() {
        return "#s";
    }

    @Override
    public String initMessage() {
        return "24" + getCommand();
    }

    public Matcher getMatcher(String response) {
        // The group captures the sixth number after "P3#X", so the reply "xP3#X1;2;3;4;5;17;y"
        // yields "17". At least one character must come before "P3" and after the last semicolon,
        // and the pattern is compiled again on each call.
        String regex = ".+P3#X\\d+;\\d+;\\d+;\\d+;\\d+;(\\d+);.+";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(response);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // super.onPostExecute runs only on the path that finds a report number. The app path and
        // the fallback broadcast path skip it.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Log.i(getTag(), response);
            if (status.equals(ResponseStatus.SUCCESS)) {
                Matcher matcher = getMatcher(response);
                if (matcher.find()) {
                    String reportNumber = matcher.group(1);
                    if (reportNumber != null) {
                        app.showToast(app.getString(R.string.printing_get_printer_info_start), Toast.LENGTH_SHORT);
                        // The return after this request skips the fallback broadcast below.
                        PBLPrinterUtils.sendGetDailyReportDataIntent(app, printer, -1, -1, reportNumber);
                        super.onPostExecute(status, response, app, transaction);
                        return;
                    }
                }
            }
            app.sendBroadcast(new Intent("org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
        }
    }

    @Override
    public long getResponseTimeout() {
        return 800L;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }
}
