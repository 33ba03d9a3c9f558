/*
 * Requests a daily report for today's date from a fiscal thermal printer, then on success either
 * forwards the printer's reply to the app that asked for it or triggers a printer-info request.
 * The message is built once in the constructor from the current clock, so a command created before
 * midnight and sent after it still carries the earlier date.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.util.Calendar;

/**
 * Print command for daily report (only for fiscal print)
 *
 */
public class ThermalDailyReportCommand extends ThermalAbstractCommand {

    public ThermalDailyReportCommand(Printer printer) {
        super(printer, OrderPrintType.daily_report);
        this.message = initMessage();
    }

    public ThermalDailyReportCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#r";
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        // The date comes from the device clock in its default time zone.
        Calendar cal = Calendar.getInstance();
        String year = Integer.toString(cal.get(Calendar.YEAR));
        year = year.substring(2, 4);

        StringBuilder builder = new StringBuilder();
        // Produces "1;yy;m;d#r": the month is Calendar.MONTH plus one, no field is zero-padded,
        // and the command follows the day with no separator.
        builder.append("1;")
                .append(year).append(";")
                .append(cal.get(Calendar.MONTH) + 1).append(";")
                .append(cal.get(Calendar.DATE))
                .append(getCommand());
        return builder.toString();
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        // A failed status gets only the base handling.
        if (responseStatus.equals(ResponseStatus.SUCCESS)) {
            if (transaction.isAppTransaction()) {
                try {
                    // An IOException from forwarding is logged and not rethrown, so the caller
                    // never sees it.
                    AppSendConnectionUtils.sendPrintIntent(application, responseStatus, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else if (printer.isSelected() && printer.supportsMode(Mode.GET_PRINTER_DATA) && !printer.getConnectionType().equals(DeviceConnectionType.app)) {
                PBLPrinterUtils.sendGetPrinterInfoIntent(application, printer, -1, -1);
            }
        }
    }

}
