/*
 * Builds a checksummed non-fiscal line command. Its message is an index and style header followed
 * by each given text line, each ended with a carriage return.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusNFLineCommand extends NovitusAbstractCommand{
    public int lineIndex;
    public int lineStyle;
    public String[] lines;

    public NovitusNFLineCommand(int lineIndex, int lineStyle, Printer printer, String... lines) {
        super(printer,OrderPrintType.other);
        this.lineIndex = lineIndex;
        this.lineStyle = lineStyle;
        // The varargs array is stored as given and read when the message is built on the next
        // line, so the fields must be set first.
        this.lines = lines;
        message = initMessage();
    }

    public NovitusNFLineCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage(){
        StringBuilder builder = new StringBuilder();
        // For example, index 1, style 0 and lines A and B give 1;0$w, then A and a carriage
        // return, then B and a carriage return.
        builder.append(String.format(Locale.ENGLISH, "%d;%d$w",lineIndex,lineStyle));
        // With null lines or an empty varargs call, only the header is sent.
        if(lines!=null){
            for (String line:lines){
                builder.append(line);
                builder.append('\r');
            }
        }
        return builder.toString();
    }
}
