/*
 * Closes a non-fiscal printout with the single-letter "N" command. When the printer's response
 * cannot be read, it runs the base handling first and then raises a non-fiscalization alert tied
 * to the order. The order is kept so the alert and getOrder can refer to it.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class ExorigoNFEndCommand extends ExorigoAbstractCommand  implements OnAppPrinterResponse {



    public ExorigoNFEndCommand(Printer printer, Order order, OrderPrintType printType) {
        super(printer, printType);
        // Stored before the message is built, so getOrder and the alert handler can reach the
        // order.
        this.order = order;
        message = initMessage();
    }


    @Override
    public String getCommand() {
        return "N";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        return getCommand();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app ,Transaction tx, Printer printer) {
        super.onUnableToReadResponse(app, tx, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, tx, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves order and message unset, so getOrder returns null and nothing is sent until they are
     * set.
     */
    public ExorigoNFEndCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200L;
    }
}
