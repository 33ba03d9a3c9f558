package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;

import java.util.Calendar;
import java.util.Date;

/**
 * Periodic report over the whole previous month (as the thermal monthly report covers it), sent
 * as PegasCustomReportCommand's 'R' frame.
 */
public class PegasMonthlyReportCommand extends PegasCustomReportCommand {

    public PegasMonthlyReportCommand(Printer p) {
        super(p, firstDayOfPreviousMonth(), lastDayOfPreviousMonth());
    }

    public PegasMonthlyReportCommand() {
    }

    public static Date firstDayOfPreviousMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public static Date lastDayOfPreviousMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }
}
