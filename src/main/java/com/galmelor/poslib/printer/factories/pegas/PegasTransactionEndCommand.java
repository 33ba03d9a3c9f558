/*
 * Ends a fiscal transaction with command byte '"', the transaction number and a "0" field. Every
 * response, whatever its status, is then passed with the order to the fiscal-info update. When the
 * response cannot be read, a fiscalization alert is shown for the order.
 */
package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.ByteArrayOutputStream;

public class PegasTransactionEndCommand extends PegasAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    public int transactionNumber;

    public PegasTransactionEndCommand(Printer p, int transactionNumber, Order order,
                                      OrderPrintType type) {
        // Unlike fixed-type commands such as cancel or payment, the print type here is chosen by
        // the caller.
        super(p, type);
        this.transactionNumber = transactionNumber;
        this.order = order;
        // message is built last, after transactionNumber is set, so initMessage sees the real
        // number rather than 0.
        this.message = initMessage();
    }

    public PegasTransactionEndCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('"');
        writeSegment(Integer.toString(transactionNumber), bos);
        writeSegment("0", bos);
        return new String(bos.toByteArray());
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // This runs for every status, so failed and unknown results also reach updateFiscalInfo
        // along with the raw response.
        PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
