/*
 * Finishes a print job that sends no bytes of its own: the message is empty and any reply counts
 * as success. After execution, an app transaction gets the outcome sent back to its requesting
 * device, while a local one records an order print event marked printed or not printed. When the
 * response cannot be read, a non-fiscalization alert is shown for the order.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class NovitusAppConfirmPrint extends NovitusAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {
    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp context) {
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(responseStatus, response, context, transaction);

        // For app transactions the result goes back to the originating device; a send failure is
        // only logged, so onPostExecute never propagates the IOException.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(context, responseStatus, transaction.getDevice(), transaction, type, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            // The local path needs an order, which only the three-argument constructor sets, and a
            // print type that calls for an event; otherwise nothing is recorded.
            if (order != null && PBLPrinterUtils.printNeedOrderPrintEvent(type)) {
                OrderPrintEvent orderPrintEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(context, printer, transaction, order, type);
                // Any status other than SUCCESS is stored as not_printed, and the event is then
                // persisted with the current date.
                if (responseStatus == ResponseStatus.SUCCESS) {
                    orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
                } else {
                    orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
                }
                orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
            }
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp context, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(context, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, context, AlertType.nonFiscalizationAlert);
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusAppConfirmPrint() {
    }

    public NovitusAppConfirmPrint(Printer printer, Order order, OrderPrintType printerCommandType) {
        super(printer, printerCommandType);
        // initMessage ignores order, so building the message before assigning order changes
        // nothing; the no-argument constructor leaves both unset.
        this.message = initMessage();
        this.order = order;
    }
}
