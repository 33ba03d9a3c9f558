/*
 * Builds a print message for an order from the current location's getKekemekeString, printed under
 * the client_card_code print type. The text starts with a newline, left alignment and normal
 * weight, and is sanitized through PBLStringUtils. An unreadable printer response runs the base
 * handling and then shows a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

public class EPosKekemekeCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public POSlibApp app;

    /**
     * order and app are assigned before initMessage, which reads both.
     */
    public EPosKekemekeCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, OrderPrintType.client_card_code);
        this.order = order;
        this.app = app;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(ALIGN_LEFT);
        sb.append(WEIGHT_NORMAL);

        // Throws if app or its current location is null.
        sb.append(app.getCurrentLocation().getKekemekeString(order));

        return PBLStringUtils.sanitize(sb.toString());
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves app, order and message unset.
     */
    public EPosKekemekeCommand() {}

}
