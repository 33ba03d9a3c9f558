/*
 * Completes a kitchen notification print for a list of order items, each carrying its own set of
 * kitchen tags. processResponse treats any reply as success, and onPostExecute then branches on
 * that status and on whether the transaction came from another device. Successful local runs mark
 * every item printed, broadcast the resulting print events to all devices and clear the
 * transaction's events for this terminal; failed local runs mark items not_printed and broadcast
 * without clearing. App transactions instead get the outcome relayed to the requesting device.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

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
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NovitusAppKitchenConfirmPrint extends NovitusAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {
    /**
     * Items whose kitchen status is updated; must be non-null for local transactions, since
     * onPostExecute iterates it, and the no-argument constructor leaves it null.
     */
    public List<OrderItem> orderItems;
    /**
     * Tags per item passed to setKitchenNotified; an item missing from the map is passed null
     * tags.
     */
    public Map<OrderItem, Set<String>> itemKitchenTags;

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp context) {
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp context,
                              Transaction transaction) {
        super.onPostExecute(responseStatus, response, context, transaction);
        // The failure branch below marks items not_printed locally, or sends the confirmation
        // back to the requesting device for app transactions.
        if (responseStatus == ResponseStatus.SUCCESS) {
            // The print intent and the confirmation are sent in separate try blocks, so a failed
            // first send is logged and the confirmation is still attempted.
            if (transaction.isAppTransaction()) {
                try {
                    AppSendConnectionUtils.sendPrintIntent(context, responseStatus, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
                try {
                    AppSendConnectionUtils.sendPrintConfirmation(context, responseStatus, transaction.getDevice(), transaction, OrderPrintType.kitchen_notification, false, response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                List<OrderPrintEvent> events = new ArrayList<>();
                // One timestamp taken before the loop is shared by every item's events, so all
                // items of this print carry the same start date.
                Date startdate = PBLDateUtils.getDate();
                for (OrderItem orderItem : orderItems) {
                    events.addAll(orderItem.setKitchenNotified(ReceiptStatus.printed, context, printer, startdate, transaction, itemKitchenTags.get(orderItem)));
                }
                PBLSyncUtils.sendToAllDevices(context, events);
                // Only this success path removes the transaction's events for this terminal; the
                // not_printed path below leaves them in place.
                PBLPrinterUtils.removeTransactionEvents(transaction, context.getTerminalShortId());
            }
        } else if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(context, responseStatus, transaction.getDevice(), transaction, OrderPrintType.kitchen_notification, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Date startdate = PBLDateUtils.getDate();
            List<OrderPrintEvent> events = new ArrayList<>();
            for (OrderItem orderItem : orderItems) {
                events.addAll(orderItem.setKitchenNotified(ReceiptStatus.not_printed, context, printer, startdate, transaction, itemKitchenTags.get(orderItem)));
            }
            PBLSyncUtils.sendToAllDevices(context, events);

        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp context, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(context, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, context, AlertType.nonFiscalizationAlert);
    }

    @Override
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusAppKitchenConfirmPrint(Printer printer, Order order, List<OrderItem> orderItems,
                                         OrderPrintType printerCommandType,
                                         Map<OrderItem, Set<String>> itemKitchenTags) {
        super(printer, printerCommandType);
        this.itemKitchenTags = itemKitchenTags;
        this.order = order;
        this.orderItems = orderItems;
        // The message is built last, but initMessage returns an empty string whatever the other
        // fields hold.
        this.message = initMessage();
    }

    public NovitusAppKitchenConfirmPrint() {
    }
}
