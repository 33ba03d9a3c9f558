/*
 * Handles the finish of a Posnet kitchen notification for a list of order items; it sends no
 * command text and treats every reply as SUCCESS. After execution, an app transaction forwards
 * both a print intent and a kitchen_notification confirmation to the requesting device. A local
 * run marks every item as kitchen-notified, collects the print events this returns, and syncs them
 * to all devices. The item list and the per-item target map are set together in the constructor,
 * and getOrderItems exposes the list through OnKitchenNotify.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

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
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PosnetAppKitchenConfirmPrint extends PosnetAbstractCommand implements OnAppPrinterResponse, OnKitchenNotify, OnUnableToReadResponse {

    /**
     * Raw-typed list. Each element is cast to OrderItem in onPostExecute, so any other element
     * type throws ClassCastException there.
     */
    public List orderItems;
    /**
     * Looked up with each item from orderItems. An item with no entry gets null as its target set.
     */
    public Map kitchenTargetsByItem;

    /**
     * Leaves orderItems and kitchenTargetsByItem null, so a local onPostExecute would fail on the
     * loop unless they are set first.
     */
    public PosnetAppKitchenConfirmPrint() { }

    public PosnetAppKitchenConfirmPrint(Printer printer, Order order, List<OrderItem> orderItems, OrderPrintType type, Map<OrderItem, Set<String>> kitchenTargetsByItem) {

        super(printer, type);

        this.order = order;
        this.orderItems = orderItems;
        this.kitchenTargetsByItem = kitchenTargetsByItem;

        message = initMessage();

    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp c) {
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus,
                              String statusCodes, POSlibApp c, Transaction tr) {

        super.onPostExecute(responseStatus, statusCodes, c, tr);

        // An app transaction is forwarded to the requesting device with its status; only a successful
        // local print clears the transaction events, and a failed local one is recorded as not_printed.
        if (tr.isAppTransaction()) {

            try {
                // Each send has its own try block, so a failed print intent still lets the
                // kitchen_notification confirmation be attempted.
                AppSendConnectionUtils.sendPrintIntent(c, responseStatus, tr.getDevice(), tr, PosnetAppKitchenConfirmPrint.this.getId(), statusCodes);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

            try {
                AppSendConnectionUtils.sendPrintConfirmation(c, responseStatus, tr.getDevice(), tr, OrderPrintType.kitchen_notification, false, statusCodes);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

        } else {

            // One date is shared by every item, so all events from this print carry the same time.
            Date date = PBLDateUtils.getDate();
            OrderItem item;
            // Any status other than SUCCESS, including errors, marks the items as not_printed.
            boolean printed = responseStatus == ResponseStatus.SUCCESS;

            List<OrderPrintEvent> printEvents = new ArrayList<>();

            for (Object orderItem : orderItems) {
                item = (OrderItem)orderItem;
                printEvents.addAll(item.setKitchenNotified(printed ? ReceiptStatus.printed : ReceiptStatus.not_printed, c, printer, date, tr, (Set) this.kitchenTargetsByItem.get(item)));
            }

            // Events from all items are sent in one call, including when the list is empty.
            PBLSyncUtils.<OrderPrintEvent>sendToAllDevices(c, printEvents);

            if (printed) {
                // After a failure the transaction events stay in place.
                PBLPrinterUtils.removeTransactionEvents(tr, c.getTerminalShortId());
            }
        }

    }

    @Override
    public List<OrderItem> getOrderItems() {
        // Returns the field itself, so changes by the caller affect the list this command uses.
        return this.orderItems;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp c, Transaction tr, Printer p) {
        super.onUnableToReadResponse(c, tr, p);
        // Calls the alert with whatever order is set, including null.
        PBLPrinterUtils.showFiscalizationAlert(order, tr, p, c, AlertType.nonFiscalizationAlert);
    }

}
