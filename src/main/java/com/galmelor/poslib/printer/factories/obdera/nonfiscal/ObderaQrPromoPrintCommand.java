/*
 * Builds a non-fiscal printout holding the current location's QR description and QR code, and
 * raises an alert when the printer's reply can't be read. The constructor assigns app and order
 * before calling initMessage, because initMessage reads the location through app. The printout's
 * string form is stored in message, and the command is addressed to the /printNonFiscal path. The
 * no-argument constructor leaves app, order and message unset.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.UUID;

/**
 * Prints the location's QR description text and QR code
 */
public class ObderaQrPromoPrintCommand extends ObdeRaAbstractCommand implements OnUnableToReadResponse {
    public POSlibApp app;

    public ObderaQrPromoPrintCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, OrderPrintType.other);
        this.app = app;
        this.order = order;
        message = initMessage();
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public String initMessage() {
        try {
            // A fresh random UUID is created on every initMessage call, so each constructed
            // command gets its own printout identifier.
            ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
            // The description is split by splitStringByNumbers with a limit of 100, and each piece
            // is added as its own text line. A blank line then separates the text from the QR
            // code.
            for(String s : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getQrDescription(), 100))
                printout.addText(s);
            printout.addText("");
            printout.addQrCode(app.getCurrentLocation().getQrLink(), "");
            return printout.build().toString();
        } catch(Exception e){
            Log.e("ObderaQrPromo", e.toString(), e);
            return "";
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // create alert
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    public ObderaQrPromoPrintCommand() {}
}
