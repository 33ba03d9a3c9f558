/*
 * Records the outcome of a print job instead of carrying printer data: its message is empty and
 * every reply counts as success. After the shared post-execute step, app transactions forward the
 * status to the originating device. Local transactions store an order print event whose receipt
 * status depends on the print type and the result. When the reply cannot be read, an alert is
 * raised whose kind depends on whether the type is receipt.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class ASPAAppConfirmPrint extends ASPAAbstractCommand implements OnUnableToReadResponse {

    public ASPAAppConfirmPrint() {}

    public ASPAAppConfirmPrint(Printer p, OrderPrintType aType, Order order) {
        super(p, aType);
        this.order = order;
        // initMessage returns an empty string, so this command's message is empty.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Ignores the reply text entirely, including null.
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);

        // App transactions write no local print event; the result is sent back to the
        // transaction's device instead.
        if (transaction.isAppTransaction()) {

            try {
                // An IOException is only logged; nothing is retried or persisted here.
                AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, this.type, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

        } else {

            // non fiscal
            if (type == OrderPrintType.delivery || type == OrderPrintType.short_no || type == OrderPrintType.barcode
                    || type == OrderPrintType.deposit_confirmation || type == OrderPrintType.trial) {
                // Without an order, no event is written.
                if (order != null) {
                    if (responseStatus == ResponseStatus.SUCCESS) {
                        // Looks up the event for this transaction, order and type, sets its status
                        // and persists it with the current date.
                        OrderPrintEvent event = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, this.type);
                        event.setReceiptStatus(ReceiptStatus.printed);
                        event.persistWithTime(PBLDateUtils.getDate());
                    } else {
                        OrderPrintEvent event = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, this.type);
                        event.setReceiptStatus(ReceiptStatus.not_printed);
                        event.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            // fiscal
            } else if (type == OrderPrintType.receipt) {
                if (order != null) {
                    if (responseStatus == ResponseStatus.SUCCESS) {
                        OrderPrintEvent event = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, this.type);
                        event.setReceiptStatus(ReceiptStatus.printed_non_fiscal);
                        event.persistWithTime(PBLDateUtils.getDate());
                    } else {
                        OrderPrintEvent event = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, this.type);
                        event.setReceiptStatus(ReceiptStatus.not_printed);
                        event.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            }
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // receipt selects fiscalizationAlert; every other type selects nonFiscalizationAlert.
        PBLPrinterUtils.showFiscalizationAlert(
                this.order,
                transaction,
                printer,
                app,
                this.type == OrderPrintType.receipt ? AlertType.fiscalizationAlert : AlertType.nonFiscalizationAlert
        );
    }
}
