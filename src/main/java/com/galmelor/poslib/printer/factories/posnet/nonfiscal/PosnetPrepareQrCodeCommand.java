/*
 * Builds the tab-separated qrcode instruction that carries qrContent after the tx prefix, with
 * fixed px, el and hx fields before it; every field ends with a tab.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetPrepareQrCodeCommand extends PosnetAbstractCommand {

    public String qrContent;

    public PosnetPrepareQrCodeCommand(Printer printer, String qrContent) {
        super(printer, OrderPrintType.barcode);
        this.qrContent = qrContent;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("qrcode").append("\t");
        messageBuilder.append("px8").append("\t");
        messageBuilder.append("el2").append("\t");
        messageBuilder.append("hx0").append("\t");
        messageBuilder.append("tx").append(qrContent).append("\t");

        return messageBuilder.toString();
    }

    /**
     * Leaves qrContent null and message unset; only the two-argument constructor builds the
     * message.
     */
    public PosnetPrepareQrCodeCommand() {
    }
}
