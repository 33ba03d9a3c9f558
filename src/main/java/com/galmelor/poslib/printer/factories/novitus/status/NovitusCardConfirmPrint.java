/*
 * Handles the outcome of printing a payment card confirmation, holding the payment terminal data
 * the print was made from. Any reply counts as success. For an app transaction the result is sent
 * back as a print intent to the requesting device; for a local credit_card_confirmation print, a
 * sticky event carrying the terminal data and order is posted on the default EventBus, while other
 * local print types do nothing further. An unreadable response raises a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.interfaces.OnAppPrinterPaymentTerminalInfoListener;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class NovitusCardConfirmPrint extends NovitusAbstractCommand implements OnAppPrinterPaymentTerminalInfoListener, OnUnableToReadResponse {
    /**
     * Exposed through the listener getter and setter so the terminal data can be replaced after
     * construction; null when built with the no-argument constructor.
     */
    public PaymentTerminalInfo paymentTerminalInfo;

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
        if (transaction.isAppTransaction()) {
            try {
                // The IOException is logged and swallowed, so the caller sees a normal return even
                // when the result never reaches the device.
                AppSendConnectionUtils.sendPrintIntent(context, responseStatus, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            if (type == OrderPrintType.credit_card_confirmation) {
                // Sticky posting keeps the event on the bus after delivery, so a subscriber that
                // registers later still receives the latest card confirmation.
                EventBus.getDefault().postSticky(new CopyCardConfirmationEvent(paymentTerminalInfo, order));
            }
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp context, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(context, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, context, AlertType.nonFiscalizationAlert);
    }

    @Override
    public PaymentTerminalInfo getPaymentTerminalInfo() {
        return paymentTerminalInfo;
    }

    @Override
    public void setPaymentTerminalInfo(PaymentTerminalInfo paymentTerminalInfo) {
        this.paymentTerminalInfo = paymentTerminalInfo;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusCardConfirmPrint() {
    }

    public NovitusCardConfirmPrint(Printer printer, PaymentTerminalInfo paymentTerminalInfo, Order order, OrderPrintType type) {
        super(printer, type);
        this.paymentTerminalInfo = paymentTerminalInfo;
        this.order = order;
        this.message = initMessage();
    }
}
