/*
 * Handles the finish of a Posnet non-fiscal confirmation print that carries no command text and
 * always reads its reply as SUCCESS, so its work happens in onPostExecute. For an app transaction
 * it sends a print confirmation back to the requesting device. Otherwise it may broadcast an offer
 * to copy a card slip, then records an OrderPrintEvent for the order with a status that depends on
 * the print type and the result. onUnableToReadResponse shows a non-fiscalization alert when an
 * order is set.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.content.Intent;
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
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

public class PosnetAppConfirmPrint extends PosnetAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    /** Terminal data of a card payment slip (POSNET_P), null for its copy; amount goes with it. */
    public PaymentTerminalInfo info;
    public double amount;

    /**
     * Leaves info null and amount 0, so onPostExecute never broadcasts the copy offer for an
     * instance built this way.
     */
    public PosnetAppConfirmPrint() { }

    /**
     * Confirms a card payment slip: after the confirmation, a local original (info given) is
     * offered for a copy the way PosnetEndFormCommand offers it.
     */
    public PosnetAppConfirmPrint(Printer printer, PaymentTerminalInfo info, Order order, OrderPrintType type, double amount) {
        // Delegates first so printer, type, order and message are set before info and amount are
        // assigned.
        this(printer, order, type);
        this.info = info;
        this.amount = amount;
    }

    public PosnetAppConfirmPrint(Printer printer, Order order, OrderPrintType type) {

        super(printer, type);

        this.order = order;

        message = initMessage();

    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp c) {
        // The response text is not inspected, so any reply that reaches this method yields
        // SUCCESS.
        return ResponseStatus.SUCCESS;

    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus,
                              String statusCodes, POSlibApp c, Transaction tr) {

        // Runs the base post-execute handling before the steps specific to this command.
        super.onPostExecute(responseStatus, statusCodes, c, tr);

        if (tr.isAppTransaction()) {

            try {
                // An IOException is logged and not rethrown, and no print event is recorded on
                // this path.
                AppSendConnectionUtils.sendPrintConfirmation(c, responseStatus, tr.getDevice(), tr, type, false, statusCodes);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

        } else {

            // A slip printed without info, such as its copy, fails this check, so printing a copy
            // does not offer yet another copy.
            if (type == OrderPrintType.credit_card_confirmation && info != null) {
                Intent intent = new Intent("action_copy_card_confirmation");
                // The intent carries only this key. The info object is registered in the app under
                // the same key for the receiver to look up.
                String key = PBLCommunicationUtils.getObject();
                intent.putExtra("bundle_payment_terminal_info", key);
                c.addPassableObject(key, info);
                // When order is null the intent carries no order, but the terminal info and amount
                // are still sent.
                if (order != null) {
                    c.prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenFragmentsKey(order.getId()));
                }
                intent.putExtra("bundle_amount", amount);
                c.sendBroadcast(intent);
            }

            OrderPrintEvent printEvent;

            // The first branch wins when both conditions hold. A receipt that needs no event from
            // the first check is marked printed_non_fiscal on success. With a null order, no event
            // is written.
            if (PBLPrinterUtils.printNeedOrderPrintEvent(this.type) && this.order != null) {

                printEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(c, this.printer, tr, this.order, this.type);

                if (responseStatus == ResponseStatus.SUCCESS) {
                    printEvent.setReceiptStatus(ReceiptStatus.printed);
                } else {
                    printEvent.setReceiptStatus(ReceiptStatus.not_printed);
                }

                // Both branches stamp the event with the current date when persisting it.
                printEvent.persistWithTime(PBLDateUtils.getDate());

            } else if (this.type == OrderPrintType.receipt && this.order != null) {

                printEvent = PBLPrinterUtils.getOrderPrintEventForTransaction(c, this.printer, tr, this.order, this.type);

                if (responseStatus == ResponseStatus.SUCCESS) {
                    printEvent.setReceiptStatus(ReceiptStatus.printed_non_fiscal);
                } else {
                    printEvent.setReceiptStatus(ReceiptStatus.not_printed);
                }

                printEvent.persistWithTime(PBLDateUtils.getDate());

            }

        }

    }

    @Override
    public void onUnableToReadResponse(POSlibApp c, Transaction tr, Printer p) {

        super.onUnableToReadResponse(c, tr, p);

        // Without an order there is nothing to alert about, so the base handling is the only step.
        if (this.order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, tr, p, c, AlertType.nonFiscalizationAlert);
        }

    }

}
