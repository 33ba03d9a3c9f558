/*
 * Base for commands sent to an HTTP printing service as semicolon-separated text: subclasses build
 * each printed line with generateTextLine or append and finish with END_COMMAND, while this class
 * reads the service's reply as a numeric status. getBytes and getProtocol give fixed values for
 * every subclass.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;

import java.util.Locale;

public abstract class HttpServiceAbstractCommand extends AbstractCommand {

    protected static final Locale LOCALE = Locale.ENGLISH;

    protected static final String START_PATTERN = ",______,_,__;";

    protected static final String END_PATTERN = ";;;;;\n";

    protected static final String END_COMMAND = "T,1,______,_,__;;;;;;";

    public HttpServiceAbstractCommand(Printer printer, OrderPrintType printType) {
        super(printer, printType);
    }

    public HttpServiceAbstractCommand() {}

    public boolean hasEnqStatus() {
        return false;
    }

    @Override
    public long getResponseTimeout() {
        return 100L;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp context) {
        // The reply must be a number; 200 to 299 count as success, so 204 succeeds while 300 or a
        // null reply fails.
        if (response != null) {
            int returnCode = Integer.valueOf(response);
            if (returnCode < 300 && returnCode > 199) {
                return ResponseStatus.SUCCESS;
            } else {
                return ResponseStatus.FAILED;
            }
        } else {
            return ResponseStatus.FAILED;
        }
    }

    // supported vat number 1,2,3,4 means A,B,C,D
    public static int getVatNumber(String vatText) {
        // Each of the four letters is accepted in two escaped forms, and the plain "B" also gives
        // 3; any other text, including null, falls back to 1.
        int index = 0;
        if ("\u0410".equals(vatText) || "\u0430".equals(vatText)) {
            index = 1;
        } else if ("\u0411".equals(vatText) || "\u0431".equals(vatText)) {
            index = 2;
        } else if ("B".equals(vatText) || "\u0412".equals(vatText) || "\u0432".equals(vatText)) {
            index = 3;
        } else if ("\u0413".equals(vatText) || "\u0433".equals(vatText)) {
            index = 4;
        } else {
            index = 1;
        }
        return index;
    }

    public String generateTextLine(String value) {
        return "P,1" + START_PATTERN + value + END_PATTERN;
    }

    public final void append(StringBuilder sb, String textPattern, Object... args) {
        // Formats with the English locale so decimal values use a point whatever the device
        // language, then wraps the result as one text line.
        String date = String.format(LOCALE, textPattern, args);
        sb.append(generateTextLine(date));
    }

    @Override
    public byte[] getBytes() {
        return new byte[1];
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.FLINK;
    }

}
