/*
 * Handles the finish of a Posnet card payment confirmation print that carries no command text and
 * always reads its reply as SUCCESS. For an app transaction it returns a print intent to the
 * requesting device. For a local credit_card_confirmation it posts a sticky
 * CopyCardConfirmationEvent with the terminal info and the order. onUnableToReadResponse shows a
 * non-fiscalization alert when an order is set.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class PosnetCardConfirmPrint extends PosnetAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    /**
     * Null when built by the three-argument constructor.
     */
    public PaymentTerminalInfo paymentTerminalInfo;

    public PosnetCardConfirmPrint() { }

    public PosnetCardConfirmPrint(Printer printer, Order order, OrderPrintType type) {
        // Passes null terminal info, so a later copy event carries null info.
        this(printer, null, order, type);
    }

    public PosnetCardConfirmPrint(Printer printer, PaymentTerminalInfo paymentTerminalInfo, Order order, OrderPrintType type) {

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
    public ResponseStatus processResponse(String response, POSlibApp c) {
        return ResponseStatus.SUCCESS;

    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus,
                              String statusCodes, POSlibApp c, Transaction tr) {

        super.onPostExecute(responseStatus, statusCodes, c, tr);

        if (tr.isAppTransaction()) {

            try {
                // An IOException is logged and not rethrown, so the method returns normally.
                AppSendConnectionUtils.sendPrintIntent(c, responseStatus, tr.getDevice(), tr, PosnetCardConfirmPrint.this.getId(), statusCodes);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }

        } else if (this.type == OrderPrintType.credit_card_confirmation) {

            // Posted whatever the responseStatus is, and also when paymentTerminalInfo is null.
            // Because it is sticky, EventBus keeps the latest such event and also delivers it to
            // subscribers that register afterwards.
            EventBus.getDefault().postSticky(new CopyCardConfirmationEvent(this.paymentTerminalInfo, this.order));

        }

    }

    @Override
    public void onUnableToReadResponse(POSlibApp c, Transaction tr, Printer p) {

        super.onUnableToReadResponse(c, tr, p);

        // Without an order, only the base handling runs.
        if (this.order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, tr, p, c, AlertType.nonFiscalizationAlert);
        }
    }

}
