/*
 * Builds a short message: a newline, left alignment, normal weight, and then the current
 * location's QR description, all passed through sanitize. Unlike the other commands in this
 * package, it sends no ESC @ initialize first. An unreadable reply raises the non-fiscal alert
 * after the base handling.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

public class EPosQrPromoCommand extends EPosAbstractCommand {
    public POSlibApp app;


    public EPosQrPromoCommand(Printer printer, POSlibApp app) {
        super(printer, OrderPrintType.other);

        this.app = app;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        // With no initialize command, settings not set here remain as the printer last had them.
        sb.append("\n")
                .append(ALIGN_LEFT)
                .append(WEIGHT_NORMAL)
                .append(app.getCurrentLocation().getQrDescription());

        return PBLStringUtils.sanitize(sb.toString());
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction tran, Printer printer) {
        super.onUnableToReadResponse(app, tran, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, tran, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves app and message unset.
     */
    public EPosQrPromoCommand() {}
}
