/*
 * Sends command 69 on cmdline, with parameter "3" when detailed and "1" otherwise, and allows a
 * 600 timeout instead of the base 100.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class ASPADailyReportCommand extends ASPAAbstractCommand {
    public final boolean detailed;

    public ASPADailyReportCommand(Printer p, boolean detailed, OrderPrintType aType) {
        super(p, aType);
        this.endpoint = "cmdline";
        this.detailed = detailed;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(69, detailed ? "3" : "1");
    }

    @Override
    public long getResponseTimeout() {
        return 600l;
    }
}
