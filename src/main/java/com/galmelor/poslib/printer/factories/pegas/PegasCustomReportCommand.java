/*
 * Builds a date-range report request: command byte 'R', a "1" field, then the from and to dates as
 * ddMMyyyy, each field ended by 0x00. It waits 600 ms for a response instead of the base 800 ms.
 */
package com.galmelor.poslib.printer.factories.pegas;

import android.annotation.SuppressLint;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PegasCustomReportCommand extends PegasAbstractCommand {
    public Date fromDate;
    public Date toDate;

    public PegasCustomReportCommand(Printer p, Date fromDate, Date toDate) {
        super(p, OrderPrintType.other);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.message = initMessage();
    }

    public PegasCustomReportCommand() {
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String initMessage() {
        // Locale.ENGLISH keeps the digits ASCII, and each date comes out as eight digits in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // protocol byte
        bos.write('R');
        writeSegment("1", bos);
        // from date
        writeSegment(sdf.format(fromDate), bos);
        writeSegment(sdf.format(toDate), bos);
        // Every byte here is ASCII, so this default-charset String gives back the same bytes when
        // getBytes re-encodes it as ISO-8859-1.
        return new String(bos.toByteArray());
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }
}
