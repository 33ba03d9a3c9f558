/*
 * Builds one receipt footer text line identified by lineId. PBLStringUtils.shorten cuts the name
 * to 40 characters before the message is formatted, and the response timeout is overridden with
 * 200.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.ResponseUnknownFinalCommand;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class PosnetTransactionFooterLineCommand extends PosnetAbstractCommand implements ResponseUnknownFinalCommand {

    public int lineId;
    public String lineName;

    public PosnetTransactionFooterLineCommand(Printer printer, int lineId, String lineName) {
        super(printer, OrderPrintType.receipt);
        this.lineId = lineId;
        // Shortening happens before initMessage, so the message is built only from the shortened
        // name.
        this.lineName = PBLStringUtils.shorten(lineName, 40);
        this.message = initMessage();
    }

    public PosnetTransactionFooterLineCommand() {}

    @Override
    public String initMessage() {
        // For lineId 2 and the name Thanks the message is trftrln, id2 and naThanks, each followed
        // by a tab; a null name would print as null through %s.
        return String.format(
                Locale.ENGLISH,
                "trftrln\t" +
                        "id%d\t" +
                        "na%s\t",
                lineId, lineName);
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }
    /**
     * Returns itself so the line can be replayed as a final command after an unknown response.
     */
    @Override
    public AbstractCommand getCommand() {
        return this;
    }
}
