/*
 * Builds a report command covering the span from the start of the current month, shifted by the
 * location's end-of-day offset, up to now, and treats any answer as success.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ASPAMonthlyReportCommand extends ASPAAbstractCommand {

  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy", Locale.ENGLISH);
  public POSlibApp app;

  public ASPAMonthlyReportCommand(Printer printer, OrderPrintType orderPrintType, POSlibApp app) {
    super(printer, orderPrintType);
    this.endpoint = "cmdline";
    this.app = app;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    Calendar from = Calendar.getInstance();

    int endOfDayOffset = 0;

    if (app.getCurrentLocation() != null) {
      endOfDayOffset = app.getCurrentLocation().getEndOfDayOffset();
    }

    // Lenient Calendar arithmetic: going back one month, moving to that month's last day and then
    // setting hour 24 rolls over to midnight on day 1 of the current month. An endOfDayOffset of
    // 6, for example, moves this to 06:00. Milliseconds keep their current value.
    from.add(Calendar.MONTH, -1);
    from.set(Calendar.DAY_OF_MONTH, from.getActualMaximum(Calendar.DAY_OF_MONTH));
    from.set(Calendar.HOUR_OF_DAY, 24);
    from.set(Calendar.MINUTE, 0);
    from.set(Calendar.SECOND, 0);
    from.add(Calendar.HOUR_OF_DAY, endOfDayOffset);

    Calendar now = Calendar.getInstance();

    // Both ends are formatted as ddMMyy and joined by a comma.
    String param = dateFormat.format(from.getTime()) + "," + dateFormat.format(now.getTime());

    return generateMessage(79, param);
  }

  @Override
  public ResponseStatus processResponse(String answer, POSlibApp app) {
    return ResponseStatus.SUCCESS;
  }

  @Override
  public long getResponseTimeout() {
    return 10 * 60;
  }
}
