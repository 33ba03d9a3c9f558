/*
 * Requests a report covering the previous calendar month from a fiscal thermal printer. The date
 * range is fixed when the constructor calls initMessage, any reply is accepted as success, and the
 * only post-execution action is a short toast.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Calendar;

/**
 * Print command for report monthly report (only for fiscal print)
 *
 */
public class ThermalMonthlyReportCommand extends ThermalAbstractCommand {

    public ThermalMonthlyReportCommand(Printer printer) {
        super(printer, OrderPrintType.monthly_report);
        this.message = initMessage();
    }

    public ThermalMonthlyReportCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#o";
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }

    @Override
    public String initMessage() {
        Calendar cal = Calendar.getInstance();
        // Stepping back one month also moves the year when this runs in January, so the range then
        // covers December of the previous year.
        cal.add(Calendar.MONTH, -1);
        String start = Integer.toString(cal.get(Calendar.YEAR));

        start = start.substring(2, 4);
        String report = "6";

        StringBuilder builder = new StringBuilder();
        // Produces "yy;m;1;yy;m;31;6#o": the start day is 1, the end day is 31 for every month,
        // and the report value "6" is followed directly by the command.
        builder.append(start)
                .append(";").append(cal.get(Calendar.MONTH) + 1)
                .append(";1;")
                .append(start)
                .append(";").append(cal.get(Calendar.MONTH) + 1)
                .append(";").append(31)
                .append(";").append(report)
                .append(getCommand());
        return builder.toString();
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp application) {
        // Any reply counts as SUCCESS, whatever the printer sent.
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        // This override makes no super.onPostExecute call; it shows the printing toast on SUCCESS
        // and does nothing for any other status.
        if (responseStatus == ResponseStatus.SUCCESS) {
            application.showToast(R.string.bistro_information_printing, Toast.LENGTH_SHORT);
        }
    }
}
