package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.db.beans.Printer;

import java.util.Calendar;
import java.util.Date;

/**
 * Periodic report over the whole previous month, as the thermal monthly report covers it.
 */
public class ExorigoMonthlyReportCommand extends ExorigoPeriodReportCommand {

    public ExorigoMonthlyReportCommand(Printer printer) {
        super(printer, firstDayOfPreviousMonth(), lastDayOfPreviousMonth());
    }

    public ExorigoMonthlyReportCommand() {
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
