/*
 * Requests a report over a date range as command 79 on cmdline. Both dates are formatted with the
 * monthly report command's shared formatter and joined with a comma. Any reply counts as success,
 * and the timeout is raised to 600.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;

import java.util.Date;

public class ASPACustomReportCommand extends ASPAAbstractCommand {

    public Date fromDate;
    public Date toDate;

    public ASPACustomReportCommand(Printer p, OrderPrintType aType, Date fromDate, Date toDate) {
        super(p, aType);
        this.endpoint = "cmdline";
        this.fromDate = fromDate;
        this.toDate = toDate;
        // Both dates are formatted once here, so reassigning fromDate or toDate afterwards does
        // not change the message.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(
                79,
                ASPAMonthlyReportCommand.dateFormat.format(this.fromDate)+","+ASPAMonthlyReportCommand.dateFormat.format(this.toDate)
        );
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        return ResponseStatus.SUCCESS;
    }

    @Override
    public long getResponseTimeout() {
        return 600l;
    }
}
