/*
 * Builds a Posnet "trfvfreedata" command that adds one free-text line, with a sequence number, to
 * an online invoice. The text is shortened to a length the caller gives before the message is
 * built. The three-argument constructor delegates with sequence 1.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class PosnetOnlineInvoiceCommentCommand extends PosnetAbstractCommand {

    public int sequence;
    public String text;

    public PosnetOnlineInvoiceCommentCommand(Printer printer, String text, int maxLength) {
        // Callers that give no sequence get sequence 1.
        this(printer, text, maxLength, 1);
    }

    @Override
    public String initMessage() {
        // E.g. text "Thanks" with sequence 2 gives "trfvfreedata\ttxThanks\tsc2\t".
        return String.format(Locale.ENGLISH, "trfvfreedata\ttx%s\tsc%d\t", text, sequence);
    }

    public PosnetOnlineInvoiceCommentCommand(Printer printer, String text, int maxLength, int sequence) {
        super(printer, OrderPrintType.invoice);

        // The text is shortened before initMessage runs, so the message always holds the shortened
        // value.
        this.text = PBLStringUtils.shorten(text, maxLength);
        this.sequence = sequence;

        this.message = initMessage();
    }

    public PosnetOnlineInvoiceCommentCommand() {}
}
