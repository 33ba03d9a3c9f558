/*
 * Builds the frame for an item return amount and handles the printer's reply. The constructor
 * rounds the amount and stores the order before building the frame. The class also implements
 * OnAppPrinterResponse and exposes its order through getOrder. Every reply, whether it succeeds or
 * fails, updates fiscal info, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class ThermalReturnCommand extends ThermalAbstractCommand implements OnAppPrinterResponse {

    public double returnAmount;

    public ThermalReturnCommand() {
    }

    public ThermalReturnCommand(Printer printer, double returnAmount, Order order) {
        super(printer, OrderPrintType.item_return);
        // The amount is rounded once here, so the frame always carries the rounded value.
        this.returnAmount = PBLUtils.round(returnAmount);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#z";
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        // The amount is appended through Double.toString, so 12.5 gives 0#z12.5/ with one decimal
        // rather than two.
        sb.append(0).append(getCommand()).append(returnAmount).append('/');

        return sb.toString();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // There is no status check, so the order's fiscal info is updated whatever the outcome.
        PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
