/*
 * Reports the result of a kitchen print for a set of order items without sending printer data:
 * message and command are empty, no checksum is used, and processResponse reports SUCCESS for any
 * response. On success, an app transaction gets both a print intent and a kitchen-notification
 * confirmation sent to its device. A successful local transaction marks each item printed, sends
 * the resulting events to all devices and clears the transaction's events. On failure, each item
 * is marked not printed and those events are sent for app and local transactions alike.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThermalAppKitchenConfirmPrint extends ThermalAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {

    public List<OrderItem> orderItems;
    /**
     * Maps each item to the printer set passed to setKitchenNotified. An item missing from the map
     * gets null there.
     */
    public Map<OrderItem, Set<String>> itemPrinterSets;

    public ThermalAppKitchenConfirmPrint(final Printer printer, final Order order,
                                         final List<OrderItem> orderItems, final OrderPrintType type,
                                         final Map<OrderItem, Set<String>> itemPrinterSets) {
        super(printer, type);
        this.order = order;
        this.orderItems = orderItems;
        this.itemPrinterSets = itemPrinterSets;
        this.message = initMessage();
    }

    public ThermalAppKitchenConfirmPrint() {}

    @Override
    public boolean hasChecksum() {
        return false;
    }

    @Override
    public String getCommand() {
        return "";
    }

    @Override
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, final POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        List<OrderPrintEvent> orderPrintEvents;
        if (status == ResponseStatus.SUCCESS) {
            if (transaction.isAppTransaction()) {
                // Each send has its own try, so an IOException from the print intent is logged and
                // the confirmation is still attempted.
                try {
                    AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
                try {
                    AppSendConnectionUtils.sendPrintConfirmation(app, status, transaction.getDevice(), transaction, OrderPrintType.kitchen_notification, false, response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                // One date is taken before the loop, so every event from this print shares the
                // same time.
                final Date printDate = PBLDateUtils.getDate();

                orderPrintEvents = new ArrayList<>();
                // orderItems must not be null here. Each item adds every event that
                // setKitchenNotified returns, and they are all sent in one call.
                for(OrderItem oi : orderItems) {
                    orderPrintEvents.addAll(oi.setKitchenNotified(ReceiptStatus.printed, app, printer, printDate, transaction, itemPrinterSets.get(oi)));
                }

                PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
                // Transaction events are removed only on this successful local path. The failure
                // path leaves them in place.
                PBLPrinterUtils.removeTransactionEvents(transaction, app.getTerminalShortId());
            }
        } else {
            // The failure branch does not check isAppTransaction, so app transactions also mark
            // their items not_printed and send those events to all devices.
            final Date printDate = PBLDateUtils.getDate();

            orderPrintEvents = new ArrayList<>();
            for(OrderItem oi : orderItems){
                orderPrintEvents.addAll(oi.setKitchenNotified(ReceiptStatus.not_printed, app, printer, printDate, transaction, itemPrinterSets.get(oi)));
            }
            PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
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
