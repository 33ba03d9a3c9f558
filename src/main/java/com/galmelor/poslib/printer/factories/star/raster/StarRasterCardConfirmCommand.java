/*
 * Acts as a card payment confirmation step that carries payment terminal data with an order and
 * prints no message of its own. After execution, app transactions get a print intent sent back to
 * the app. Local credit_card_confirmation prints instead post a sticky event with the terminal
 * info and order, which EventBus keeps for subscribers that register later. When the response
 * cannot be read, a non-fiscalization alert follows the inherited handling.
 */
package com.galmelor.poslib.printer.factories.star.raster;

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
import com.galmelor.poslib.printer.factories.escpos.EPosAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class StarRasterCardConfirmCommand extends EPosAbstractCommand implements OnUnableToReadResponse, OnAppPrinterPaymentTerminalInfoListener {


    public PaymentTerminalInfo paymentTerminalInfo;

    public StarRasterCardConfirmCommand() {
    }

    /**
     * Both fields are assigned before initMessage runs, though the empty message does not use
     * them.
     */
    public StarRasterCardConfirmCommand(Printer printer, PaymentTerminalInfo paymentTerminalInfo, Order order, OrderPrintType type) {
        super(printer, type);

        this.paymentTerminalInfo = paymentTerminalInfo;
        this.order = order;

        this.message = initMessage();
    }


    @Override
    public PaymentTerminalInfo getPaymentTerminalInfo() {
        return paymentTerminalInfo;
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String responseMsg, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, responseMsg, app, transaction);
        if (transaction.isAppTransaction()) {

            try {
                AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, this.getId(), responseMsg);
            } catch (IOException e) {
                Log.e("PrinterLog", e.toString(), e);
            }

        } else if (type == OrderPrintType.credit_card_confirmation) {
            // postSticky keeps only the latest event of this class, replacing any earlier one.
            EventBus.getDefault().postSticky(new CopyCardConfirmationEvent(paymentTerminalInfo, order));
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

    @Override
    public void setPaymentTerminalInfo(PaymentTerminalInfo paymentTerminalInfo) {
        this.paymentTerminalInfo = paymentTerminalInfo;
    }
}
