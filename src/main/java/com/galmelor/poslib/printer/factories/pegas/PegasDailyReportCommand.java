package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;

/**
 * Daily (closing) report: ends the selling day that PegasSellingDayBeginCommand opens (')' with 1).
 */
public class PegasDailyReportCommand extends PegasAbstractCommand {

    public PegasDailyReportCommand(Printer p) {
        super(p, OrderPrintType.other);
        this.message = initMessage();
    }

    public PegasDailyReportCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(')');
        writeSegment("0", bos);
        return new String(bos.toByteArray());
    }
}
