/*
 * Prints the current location's kekemeke text for an order as a plain non-fiscal printout. The
 * constructor stores the order and app and builds the message immediately. The text is split with
 * splitStringByNumbers and 100 into separate lines, and no barcode or trailing blank line is
 * added. Build failures are logged and give an empty message, and an unreadable printer response
 * raises a non-fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.UUID;

public class ObderaKekemekePrintCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {

    public POSlibApp app;

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    public ObderaKekemekePrintCommand() {
    }

    public ObderaKekemekePrintCommand(Order order, Printer printer, POSlibApp app) {
        // Shares the client_card_code print type with the direct bistro command.
        super(printer, OrderPrintType.client_card_code);
        this.order = order;
        this.app = app;
        // Must come after the assignments, since initMessage reads order and app.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            final UUID jobNumber = UUID.randomUUID();
            final ObdeRaNonFiscalPrintout messageBuilder = new ObdeRaNonFiscalPrintout(jobNumber);
            String bistroString = app.getCurrentLocation().getKekemekeString(order);
            // Each piece returned by the split becomes one printed line, in order.
            for (String line : PBLStringUtils.splitStringByNumbers(bistroString, 100)) {
                messageBuilder.addLine(line);
            }
            return messageBuilder.build().toString();
        }
        catch (Exception e) {
            // On any exception the error is logged and an empty string is returned.
            Log.e("ObderaDirectBistro", e.toString(), e);
        }
        return "";
    }
}
