/*
 * Builds the frame that applies a discount to the whole transaction and handles the printer's
 * reply. The constructor stores the order, the total and the discount, then builds the frame. A
 * failed reply updates fiscal info, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class ThermalTransactionDiscountCommand extends ThermalAbstractCommand {

    public double totalAmount;
    public double discountAmount;

    public ThermalTransactionDiscountCommand() {
    }

    public ThermalTransactionDiscountCommand(Printer printer, Order order, double totalAmount, double discountAmount) {
        super(printer, OrderPrintType.receipt);
        this.totalAmount = totalAmount;
        this.order = order;
        this.discountAmount = discountAmount;
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$Y";
    }

    @Override
    public String initMessage() {
        // Writes the prefix 3;0, the command, then the total and the discount with two decimals
        // and dot separators. For example, 20 and 2.5 give 3;0$Y20.00/2.50/.
        return String.format(Locale.ENGLISH, "3;0%s%.2f/%.2f/", getCommand(), totalAmount, discountAmount);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // Successful replies go only to the base handler.
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
