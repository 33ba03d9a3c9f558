/*
 * Sends no printer data and only reports the outcome of a print: its message and command are
 * empty, no checksum is used, and processResponse reports SUCCESS for any response. After
 * execution, app transactions get a confirmation sent back to their device, while local ones may
 * store an order print event. When the response cannot be read, a non-fiscalization alert is shown
 * for the order.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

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
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class ThermalAppConfirmPrint extends ThermalAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    public ThermalAppConfirmPrint(final Printer printer, final Order order, final OrderPrintType type) {
        super(printer, type);
        // initMessage ignores order, so building the message before order is set does not change
        // it.
        this.message = initMessage();
        this.order = order;
    }

    public ThermalAppConfirmPrint() {}

    @Override
    public boolean hasChecksum() {
        return false;
    }

    @Override
    public String getCommand() {
        return "";
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, final POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // App transactions get a confirmation sent back to their device. An IOException is only
        // logged and is not rethrown.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(app, status, transaction.getDevice(), transaction, this.type, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else if (order != null && PBLPrinterUtils.printNeedOrderPrintEvent(type)) {
            // This branch runs for non-app transactions only when there is an order and its print
            // type needs an event.
            OrderPrintEvent orderPrintEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, type);
            // Any status other than SUCCESS marks the receipt as not printed before the event is
            // persisted with the current date.
            if (status == ResponseStatus.SUCCESS) {
                orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
            } else {
                orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
            }
            orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        return ResponseStatus.SUCCESS;
    }
}
