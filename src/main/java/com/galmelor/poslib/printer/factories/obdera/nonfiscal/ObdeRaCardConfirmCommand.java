/*
 * A card-confirmation command sent to the ObdeRa "/info" endpoint with an empty message, carrying
 * the payment terminal info and order it was created with. Any response that is read counts as
 * success. After the superclass handling, app transactions send a print intent with this command's
 * id back to the device. Local credit-card confirmations post a sticky event with the terminal
 * info and order, so a subscriber that registers later still receives it. An unreadable response
 * raises a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.interfaces.OnAppPrinterPaymentTerminalInfoListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ObdeRaCardConfirmCommand extends ObdeRaAbstractCommand implements OnUnableToReadResponse, OnAppPrinterPaymentTerminalInfoListener, OnAppPrinterResponse {

    /**
     * The setter can replace this value after construction, and the event uses whatever value is
     * set when post-execute runs.
     */
    public PaymentTerminalInfo paymentTerminalInfo;

    public ObdeRaCardConfirmCommand() {
    }

    public ObdeRaCardConfirmCommand(Printer printer, PaymentTerminalInfo paymentTerminalInfo, Order order, OrderPrintType type) {
        super(printer, type);
        this.paymentTerminalInfo = paymentTerminalInfo;
        this.order = order;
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
                // An IOException is only logged, so the callback finishes normally even when the
                // intent cannot be delivered.
                AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            // For local transactions only credit_card_confirmation posts the event; other types do
            // nothing more here.
            if (type == OrderPrintType.credit_card_confirmation) {
                EventBus.getDefault().postSticky(new CopyCardConfirmationEvent(paymentTerminalInfo, order));
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // The response body is ignored; success is reported unconditionally.
        return ResponseStatus.SUCCESS;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // The order passed to the alert may be null when the no-argument constructor was used and
        // no order was set.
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
        return "/info";
    }

    @Override
    public boolean isAppConfirmCommand() {
        return true;
    }

    @Override
    public void setPaymentTerminalInfo(PaymentTerminalInfo paymentTerminalInfo) {
        // Setter and getter let the listener interface supply or read terminal info after the
        // command exists.
        this.paymentTerminalInfo = paymentTerminalInfo;
    }

    @Override
    public PaymentTerminalInfo getPaymentTerminalInfo() {
        return paymentTerminalInfo;
    }

    @Override
    public boolean isTestCommand() {
        return true;
    }

}
