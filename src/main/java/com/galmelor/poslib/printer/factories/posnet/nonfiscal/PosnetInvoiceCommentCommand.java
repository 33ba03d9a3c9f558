/*
 * Builds an invoice-type trfvcomment frame that puts the comment in the nc field. One constructor
 * passes the text through PBLStringUtils.shorten with 40. The other passes it through addNewLines
 * with "\n", width 40 and the caller's maxLines.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class PosnetInvoiceCommentCommand extends PosnetAbstractCommand {

    public String comment;

    public PosnetInvoiceCommentCommand(Printer printer, String comment) {
        super(printer, OrderPrintType.invoice);

        this.comment = PBLStringUtils.shorten(comment, 40);
        message = initMessage();
    }

    public PosnetInvoiceCommentCommand(Printer printer, String comment, int maxLines) {
        super(printer, OrderPrintType.invoice);

        this.comment = PBLStringUtils.addNewLines(comment, "\n", 40, maxLines);
        message = initMessage();
    }


    @Override
    public String initMessage() {
        // Locale.ENGLISH keeps formatting independent of the device locale; the comment "Paid"
        // gives "trfvcomment\tncPaid\t".
        return String.format(Locale.ENGLISH, "trfvcomment\tnc%s\t", comment);
    }

    public PosnetInvoiceCommentCommand() {}
}
