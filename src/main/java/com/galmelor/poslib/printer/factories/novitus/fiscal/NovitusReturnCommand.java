/*
 * Sends a return of a given amount for an order as an item_return command. The amount is rounded
 * once in the constructor, and the message is built from it there. Every reply, successful or
 * failed, updates the order's fiscal info, and an unreadable reply shows a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class NovitusReturnCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {

    public double amount;

    public NovitusReturnCommand(Printer printer,
                                double amount,
                                Order order) {
        super(printer, OrderPrintType.item_return);

        // Rounding here means initMessage and any later reader of amount see the same value.
        this.amount = PBLUtils.round(amount);
        this.order = order;

        message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The amount is turned into text with Double.toString, not a fixed decimal format, so 12.5
        // becomes #z12.5/ and 10 becomes #z10.0/.
        return "#z" + amount + "/";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Unlike the deposit commands, this updates on every status and does not check for a null
        // order; getOrder returns the order field.
        PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusReturnCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
