package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Periodic fiscal report between two dates (inclusive), each sent as yyMMdd after the report
 * code; the daily report is "B" (ExorigoDailyReportCommand), the periodic one "b".
 */
public class ExorigoPeriodReportCommand extends ExorigoAbstractCommand {

    public Date fromDate;
    public Date toDate;

    public ExorigoPeriodReportCommand(Printer printer, Date fromDate, Date toDate) {
        super(printer, OrderPrintType.other);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.message = initMessage();
    }

    public ExorigoPeriodReportCommand() {
    }

    @Override
    public String getCommand() {
        return "b";
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
        return getCommand() + format.format(fromDate) + format.format(toDate);
    }
}
