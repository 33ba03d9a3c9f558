/*
 * Records one payment on an open fiscal receipt and maps payment types to the printer's codes. The
 * message is built at construction from paymentType, paymentAmount and receiptNumber.
 * processResponse turns a reply containing ?2106 into FAILED and sets fiscalErrorReported, which
 * onPostExecute forwards to updateFiscalInfo on failure. getPaymentCode supplies the string
 * expected in paymentType.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetTransactionPaymentCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    /**
     * Holds a code from getPaymentCode, which may itself contain a tab and an na field.
     */
    public String paymentType;
    public int paymentAmount;
    public int receiptNumber;
    public boolean fiscalErrorReported = false;

    public PosnetTransactionPaymentCommand(Order order, Printer printer, String paymentType, int paymentAmount, int receiptNumber) {
        super(printer, OrderPrintType.receipt);
        this.paymentType = paymentType;
        this.paymentAmount = paymentAmount;
        this.receiptNumber = receiptNumber;
        // initMessage does not read order, so assigning order after the message is built does not
        // change the message.
        this.message = initMessage();
        this.order = order;
    }

    public PosnetTransactionPaymentCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // For paymentType 0, paymentAmount 2000 and receiptNumber 7 the message is trpayment, ty0,
        // wa2000 and re7, each followed by a tab.
        return String.format(
                Locale.ENGLISH,
                "trpayment\t" +
                        "ty%s\t" +
                        "wa%d\t" +
                        "re%d\t",
                paymentType,
                paymentAmount,
                receiptNumber);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);

        if(responseStatus == ResponseStatus.FAILED) {
            // Passes OrderPrintType.receipt directly, which is the same value the constructor
            // gives to the base class.
            PBLPrinterUtils.updateFiscalInfo(result, getOrder(), responseStatus, app, printer, OrderPrintType.receipt, transaction, fiscalErrorReported);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    @Override
    public ResponseStatus processResponse(String result, POSlibApp app) {
        // A ?2106 reply fails without consulting the base parser.
        if(result.contains("?2106")) {
            fiscalErrorReported = true;
            return ResponseStatus.FAILED;
        }
        else {
            return super.processResponse(result, app);
        }
    }

    /**
     * A null type, or any type not listed, maps to 6. Loyalty card reuses code 2, and the
     * transfers and online reuse 6, each adding a tab and an na field with a localized label. The
     * caller's ty field therefore carries two fields: a transfer yields ty6, then a tab, then na
     * with the transfer label.
     */
    public static String getPaymentCode(PaymentType type, POSlibApp app) {
        if(type == null) return "6";
        else {
            switch (type) {
                case cash:
                    return "0";
                case credit_card:
                    return "2";
                case gift_card:
                    return "7";
                case loyalty_card:
                    return "2" + "\t" + "na" + app.getString(R.string.payment_type_client);
                case transfer:
                    return "6" + "\t" + "na" + app.getString(R.string.payment_type_transfer);
                case transfer_7d:
                    return "6" + "\t" + "na" + app.getString(R.string.payment_type_transfer);
                case transfer_14d:
                    return "6" + "\t" + "na" + app.getString(R.string.payment_type_transfer);
                case online:
                    return "6" + "\t" + "na" + app.getString(R.string.payment_type_online);
                default:
                    return "6";
            }
        }
    }
}
