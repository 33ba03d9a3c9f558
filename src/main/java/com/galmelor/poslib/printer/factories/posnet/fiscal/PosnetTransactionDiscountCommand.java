/*
 * Builds the tab-separated bill discount command for a fiscal receipt and reacts to its outcome.
 * The message is fixed at construction from discountValue. processResponse marks a reply
 * containing ?2106 as a failure and sets fiscalErrorReported, and onPostExecute then hands that
 * flag to updateFiscalInfo together with the order.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetTransactionDiscountCommand extends PosnetAbstractCommand {

    public int discountValue;
    /**
     * Set only by processResponse, so that method must run before onPostExecute for the flag to
     * reach updateFiscalInfo.
     */
    public boolean fiscalErrorReported = false;

    public PosnetTransactionDiscountCommand(Printer printer, Order order, int discountValue) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.discountValue = discountValue;
        this.message = initMessage();
    }

    public PosnetTransactionDiscountCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The rd field is always 1 and only rw varies. For discountValue 500 the message is
        // trdiscntbill, rw500 and rd1, each followed by a tab.
        return String.format(
                Locale.ENGLISH,
                "trdiscntbill\t" +
                        "rw%d\t" +
                        "rd%d\t",
                discountValue, 1);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);

        // A successful or unknown result leaves the order's fiscal data untouched here; only a
        // failure is reported.
        if(responseStatus == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(result, getOrder(), responseStatus, app, printer, type, transaction, fiscalErrorReported);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    @Override
    public ResponseStatus processResponse(String result, POSlibApp app) {
        // A ?2106 match short-circuits the base parser, so such a reply counts as FAILED whatever
        // else it contains.
        if(result.contains("?2106")) {
            fiscalErrorReported = true;
            return ResponseStatus.FAILED;
        }
        else {
            return super.processResponse(result, app);
        }
    }
}
