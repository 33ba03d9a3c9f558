/*
 * Builds a fixed-format custom report command for an HTTP-service printer from a report number and
 * a start and end date, and treats any reply as success. The constructor stores the inputs before
 * building the message, because initMessage reads all three.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpServiceCustomReportCommand extends HttpServiceAbstractCommand {

    /**
     * Formats dates as two-digit day, month and year in the English locale; the one instance is
     * shared by every command of this class.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy", Locale.ENGLISH);
    public Date startDate;
    public Date endDate;
    public int reportNumber;

    public HttpServiceCustomReportCommand(Printer p, int reportNumber, Date startDate, Date endDate) {
        super(p, OrderPrintType.custom_report);

        this.startDate = startDate;
        this.endDate = endDate;
        this.reportNumber = reportNumber;

        this.message = initMessage();
    }

    public HttpServiceCustomReportCommand() {}

    @Override
    public String initMessage() {
        // Both dates are formatted with the shared pattern, so neither may be null when the
        // message is built.
        return "R," + reportNumber + ",______,_,__;6;" + dateFormat.format(startDate) + ";" + dateFormat.format(endDate) + ";;T,1,______,_,__;;;;;;";
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }

    @Override
    public ResponseStatus processResponse(String s, POSlibApp app) {
        // Ignores the response text and always reports success.
        return ResponseStatus.SUCCESS;
    }
}
