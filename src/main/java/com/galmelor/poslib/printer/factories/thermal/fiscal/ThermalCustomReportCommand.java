/*
 * Builds a date-range report request for a fiscal thermal printer from two dates and accepts any
 * reply as success. The constructor must store both dates before calling initMessage, which reads
 * them to produce the message.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Calendar;
import java.util.Date;

/**
 * Print command to with monthly/daily report data (only for fiscal print)
 *
 */
public class ThermalCustomReportCommand extends ThermalAbstractCommand {

    /**
     * Read only when initMessage runs, so changing them afterwards does not alter the stored
     * message.
     */
    public Date startDate;
    public Date endDate;

    public ThermalCustomReportCommand(Printer printer, Date startDate, Date endDate) {
        super(printer, OrderPrintType.custom_report);
        this.startDate = startDate;
        this.endDate = endDate;
        this.message = initMessage();
    }

    public ThermalCustomReportCommand() {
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
        // Both dates must be non-null, since Calendar.setTime dereferences the date it receives.
        Calendar sCal = Calendar.getInstance();
        sCal.setTime(startDate);
        Calendar eCal = Calendar.getInstance();
        eCal.setTime(endDate);
        String start = Integer.toString(sCal.get(Calendar.YEAR));
        String end = Integer.toString(eCal.get(Calendar.YEAR));
        // Keeps characters 2 and 3 of the year string, which are the last two digits of a
        // four-digit year.
        start = start.substring(2, 4);
        end = end.substring(2, 4);

        StringBuilder builder = new StringBuilder();
        // Months get one added because Calendar.MONTH is zero-based, and days are not zero-padded,
        // so the result has the shape "yy;m;d;yy;m;d;0#o", with "0" and the command joined without
        // a separator.
        builder.append(start)
                .append(";").append(sCal.get(Calendar.MONTH) + 1)
                .append(";").append(sCal.get(Calendar.DATE))
                .append(";").append(end)
                .append(";").append(eCal.get(Calendar.MONTH) + 1)
                .append(";").append(eCal.get(Calendar.DATE))
                .append(";").append("0" + getCommand());
        return builder.toString();
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp application) {
        // Every response counts as SUCCESS, whatever the printer sent.
        return ResponseStatus.SUCCESS;
    }
}
