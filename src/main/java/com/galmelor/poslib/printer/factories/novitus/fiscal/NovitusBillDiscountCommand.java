/*
 * Builds the fiscal command that applies a discount to the whole bill. It is sent with a checksum
 * and checked by DLE status only, and a failed or unreadable reply is reported through the fiscal
 * helpers.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class NovitusBillDiscountCommand extends NovitusAbstractCommand {

    public double discountValue;

    public double discountBase;

    public NovitusBillDiscountCommand(Printer printer, Order order, double discountValue, double base) {
        super(printer,OrderPrintType.receipt);
        this.discountValue = discountValue;
        this.order = order;
        // Both values are stored before initMessage, which reads them. order is only used by the
        // callbacks.
        this.discountBase = base;

        this.message = initMessage();
    }

    @Override
    public String initMessage() {

        /*
        For Double field of fiscal amount please use . as decimal separator.
         */

        return String.format(Locale.ENGLISH, "3;0$Y%.2f/%.2f/", discountValue, discountBase);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        // Only FAILED updates the fiscal info, with the final flag false. Success leaves it
        // untouched here.
        if (responseStatus == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // An unreadable reply always raises the fiscalization alert for this order after the base
        // handling runs.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusBillDiscountCommand()
    {
        super();
    }

    @Override
    public boolean hasChecksum()
    {
        return true;
    }
}
