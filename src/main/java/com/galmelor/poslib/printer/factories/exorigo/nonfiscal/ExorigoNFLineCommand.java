/*
 * Builds one non-fiscal text line command. Its message is "Z" followed directly by the report
 * code, the line code and, when given, the suffix text, with no separators. Each field-setting
 * constructor computes the message once at its end, so later changes to report, line or suffix do
 * not change what is sent.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

public class ExorigoNFLineCommand extends ExorigoAbstractCommand {

    protected String report;
    protected String line;
    public String suffix;

    public ExorigoNFLineCommand(Printer printer, String report, String line, OrderPrintType type, String suffix){
        super(printer, type);
        this.report = report;
        this.line = line;
        this.suffix = suffix;
        message = initMessage();
    }

    @Override
    public String getCommand() {
        return "Z";
    }

    @Override
    public String initMessage() {
        // Example: report "50", line "11" and suffix "Total: 12.50" give "Z5011Total: 12.50".
        StringBuilder message = new StringBuilder(getCommand() + report + line);
        if(suffix != null) {
            message.append(suffix);
        }
        return message.toString();
    }

    @Override
    public long getResponseTimeout() {
        return 200L;
    }

    /**
     * Suffix stays null here, so the message holds only the letter and the two codes.
     */
    public ExorigoNFLineCommand(Printer printer, String report, String line, OrderPrintType type){
        super(printer, type);
        this.report = report;
        this.line = line;
        message = initMessage();
    }

    /**
     * Fields and message stay unset because initMessage is not called.
     */
    public ExorigoNFLineCommand(){};
}
