/*
 * Prints the current location's direct bistro text for an order as a non-fiscal printout, followed
 * by the order barcode. The constructor stores the order and app and builds the message at once.
 * The text is split by splitStringByNumbers with 100, and each piece becomes its own line,
 * followed by a blank line and the barcode. A build failure is logged and leaves the message
 * empty, and an unreadable printer response raises a non-fiscalization alert for the order.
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

public class ObderaDirectBistroPrintCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {

    /**
     * Gives access to the current location whose bistro text is printed; it must be set before
     * initMessage runs.
     */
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
        // The alert is tied to the order, so it is skipped when none was set.
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    public ObderaDirectBistroPrintCommand() {
    }

    public ObderaDirectBistroPrintCommand(Order order, Printer printer, POSlibApp app) {
        // Passes the client_card_code print type to the base class.
        super(printer, OrderPrintType.client_card_code);
        this.order = order;
        this.app = app;
        // Built after order and app are assigned, because initMessage reads both.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            final UUID jobNumber = UUID.randomUUID();
            final ObdeRaNonFiscalPrintout messageBuilder = new ObdeRaNonFiscalPrintout(jobNumber);
            String bistroString = app.getCurrentLocation().getDirectBistroString(order);
            for (String line : PBLStringUtils.splitStringByNumbers(bistroString, 100)) {
                messageBuilder.addLine(line);
            }
            messageBuilder.addLine("");
            // Unlike the delivery slip, the barcode is added without checking whether the printer
            // supports barcode mode.
            messageBuilder.addBarcode(order.getBarcode());
            return messageBuilder.build().toString();
        }
        catch (Exception e) {
            // Failures, including a missing current location, are logged, and the method returns
            // an empty string.
            Log.e("ObderaDirectBistro", e.toString(), e);
        }
        return "";
    }
}
