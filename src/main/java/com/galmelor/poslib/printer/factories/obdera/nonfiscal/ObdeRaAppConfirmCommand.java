/*
 * A printer command for the ObdeRa "/info" endpoint that sends an empty message and treats any
 * read response as success, so its real work happens after execution. Post-execute first runs the
 * superclass handling. App transactions then get a print confirmation sent back to the originating
 * device, plus a print intent for kitchen notifications. Local transactions record an
 * OrderPrintEvent marked printed or not printed. An unreadable response raises a non-fiscalization
 * alert for the order.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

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
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class ObdeRaAppConfirmCommand extends ObdeRaAbstractCommand implements OnUnableToReadResponse, OnAppPrinterResponse {
    public ObdeRaAppConfirmCommand() {
    }

    public ObdeRaAppConfirmCommand(Printer printer, OrderPrintType type) {
        // The order defaults to null, which later skips the print-event record for local
        // transactions and passes a null order to the alert.
        this(printer, type, null);
    }

    public ObdeRaAppConfirmCommand(Printer printer, OrderPrintType type, Order order) {
        super(printer, type);
        this.order = order;
        // message not dependent on Order
        message = initMessage();
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        if (transaction.isAppTransaction()) {
            try {
                // An IOException is only logged, so a failed confirmation does not stop the
                // kitchen-notification intent below.
                AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, type, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

            // Only kitchen notifications also send a print intent, which carries this command's
            // id.
            if (type == OrderPrintType.kitchen_notification) {
                try {
                    AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            }
        } else {
            // Both conditions are needed: a command built without an order records nothing, even
            // for types that need a print event.
            if (PBLPrinterUtils.printNeedOrderPrintEvent(type) && order != null) {
                OrderPrintEvent event = PBLPrinterUtils.getOrderPrintEventForTransaction(app, printer, transaction, order, type);
                // Only SUCCESS maps to printed; every other status, including a failure passed in
                // by the caller, maps to not_printed.
                if (responseStatus == ResponseStatus.SUCCESS) {
                    event.setReceiptStatus(ReceiptStatus.printed);
                } else {
                    event.setReceiptStatus(ReceiptStatus.not_printed);
                }
                // The event is stamped with the current date when it is persisted, not with the
                // time the command was created.
                event.persistWithTime(PBLDateUtils.getDate());
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // The response body is never inspected, so any response that was read counts as SUCCESS.
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // A read failure is surfaced to the user as a non-fiscalization alert, after the
        // superclass handling.
        PBLPrinterUtils.showFiscalizationAlert(
                order,
                transaction,
                printer,
                app,
                AlertType.nonFiscalizationAlert
        );
    }

    @Override
    public String getURL() {
        // An info request is used as a reachability check rather than a printout.
        return "/info";
    }

    @Override
    public boolean isAppConfirmCommand() {
        return true;
    }

    @Override
    public boolean isTestCommand() {
        // Marked as a test command, which matches its empty message.
        return true;
    }

}
