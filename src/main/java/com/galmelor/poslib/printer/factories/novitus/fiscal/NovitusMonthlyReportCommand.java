/*
 * Requests a report covering the whole previous calendar month, fixing the date range when the
 * command is created and ignoring whatever the printer replies.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NovitusMonthlyReportCommand extends NovitusAbstractCommand {

    /**
     * The pattern gives a two-digit year, then month and day without padding, each followed by a
     * semicolon.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy;M;d;", Locale.ENGLISH);

    public NovitusMonthlyReportCommand(Printer printer) {
        super(printer, OrderPrintType.monthly_report);

        message = initMessage();
    }

    @Override
    public String initMessage() {
        final Calendar calendar = Calendar.getInstance();
        // Day 1 minus one day is the last day of the previous month, and setting day 1 again gives
        // that month's start. Run in any month M, the range spans month M-1, also across a year
        // change.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        final Date toDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        final Date fromDate = calendar.getTime();

        return String.format("%s%s6#o",
                dateFormat.format(fromDate),
                dateFormat.format(toDate)
        );
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Any reply counts as success, so report output is never checked.
        return ResponseStatus.SUCCESS; // do not process response
    }

    public NovitusMonthlyReportCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
