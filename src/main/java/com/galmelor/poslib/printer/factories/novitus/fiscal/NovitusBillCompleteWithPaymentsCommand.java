/*
 * Builds the fiscal command that closes a receipt with its payments, then records the printer's
 * answer in the order's fiscal info. initMessage walks the order's active fiscal payments several
 * times with the same filter, so the count, payment codes, description lines and amounts it emits
 * line up one to one. Replies are judged on both DLE and ENQ status with an 800 timeout. An
 * unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusBillCompleteWithPaymentsCommand extends NovitusAbstractCommand implements
        OnAppPrinterResponse, OnUnableToReadResponse {

    public NovitusBillCompleteWithPaymentsCommand(Printer printer, Order order, Context context) {
        super(printer,OrderPrintType.receipt);

        this.order = order;

        message = initMessage();
    }

    @Override
    public Order getOrder()
    {
        return this.order;
    }

    /**
     * Maps a receipt type to the printer's payment code: cash 0, credit card 1, gift and loyalty
     * cards 3, any transfer 8, and null or any other type 4.
     */
    private int getPaymentCode(PaymentType paymentType)
    {
        if(paymentType == null)
            return 4;

        switch (paymentType)
        {
            case cash:
                return 0;
            case credit_card:
                return 1;
            case gift_card:
            case loyalty_card:
                return 3;
            case transfer:
            case transfer_14d:
            case transfer_7d:
                return 8;
            default:
                return 4;
        }
    }


    private String getPaymentDescription(Payment p, int pCode)
    {
        return "";
    }

    @Override
    public String initMessage() {

        StringBuilder result = new StringBuilder();

        ///  setup payments  ////////////////////////////////
        ///  "0;0;0;0;0;0;0;0;
        result.append(String.format(Locale.ENGLISH, "%s;%s;%s;%s;%s;%s;%s;%s;" , "0","0","0","0","0","0","0","0"));

        double amountTotal = 0;
        double changeTotal = 0;
        int noChangePaymentsCount = 0;

        /// for each payment type
        for (Payment p : order.getActivePayments()) {
            if (p.isActive() && p.isFiscal()) {

                // Payments whose method disallows change and is not cash count as no-change
                // payments. All others, cash included, add their amount and change to the totals.
                // For example, cash 50.00 with 5.00 change plus a card paying 30.00 gives count 1,
                // amountTotal 50.00 and changeTotal 5.00.
                if (!p.getMethod().isChangeAllowed() && p.getMethod().getReceiptType() != PaymentType.cash) {
                    noChangePaymentsCount += 1;
                } else {
                    amountTotal += p.getAmount();
                    changeTotal += p.getChange();
                }
            }
        }

        // Emits the count and two 0/1 flags. With the example above this is "1;1;1;".
        result.append(String.format(Locale.ENGLISH, "%d;%d;%d;",
                noChangePaymentsCount, (changeTotal > 0)? 1 : 0, (amountTotal > 0)? 1 : 0));



        /// for each no change payment, send its FISCAL code
        for (Payment p : order.getActivePayments()) {

            if (!p.isActive() || !p.isFiscal())
                continue;

            // Selects the same payments as the counting loop, so cash is excluded here too.
            if (!p.getMethod().isChangeAllowed() && p.getMethod().getReceiptType() != PaymentType.cash) {
                // The code comes from the payment's own receipt type, while the filter tests its
                // method's receipt type. The card in the example appends "1;".
                result.append(String.format(Locale.ENGLISH, "%d;", getPaymentCode(p.getReceiptType())));
            }
        }


        // register name, cashier and transaction id lines
        String cashier = PBLStringUtils.sanitizeFiscal(this.printer.supportsMode(Mode.CASHIER_NAME)
                ? PBLStringUtils.shorten(order.getCashier().getNameOrEmail(),32)
                : "");

        String orderId = PBLStringUtils.shorten(PBLPrinterUtils.getResetTransactionId(order, getPrinter()), 16);

        // Produces "$yKasa 001", then the cashier and the transaction id, each ending in CR. The
        // transaction id is cut to 16 characters. The cashier name is cut to 32 and is only
        // included when the printer supports CASHIER_NAME; otherwise its line is empty but its CR
        // is still sent.
        result.append(String.format(Locale.ENGLISH,
                "$yKasa %3s%s%s%s%s%s%s",
                "001", CR,
                cashier, CR,
                orderId, CR,
                ""));

        // one description line per no change payment
        for (Payment p : order.getActivePayments()) {

            // One line per no-change payment, in the same order as the codes above, each
            // description cut to 16 characters.
            if (p.isActive() && p.isFiscal() && (!p.getMethod().isChangeAllowed()) && p.getMethod().getReceiptType() != PaymentType.cash) {
                result.append(PBLStringUtils.shorten(getPaymentDescription(p, getPaymentCode(p.getReceiptType())),16));
                result.append(CR);
            }
        }


        // fiscal total, change allowed amount, then each no change payment and the change
        result.append(String.format( Locale.ENGLISH,
                "%.2f/0.00/0.00/%.2f/",
                PBLUtils.round(order.getGrossPriceTotal() - order.getNonFiscalPaymentValue()),
                amountTotal));

        // With the example, a gross total of 75.00 and no non-fiscal payments, the amounts read
        // "75.00/0.00/0.00/50.00/30.00/5.00/". Each no-change payment contributes its subtotal,
        // not its amount.
        for (Payment p : order.getActivePayments()) {
            if (p.isActive() && p.isFiscal() && (!p.getMethod().isChangeAllowed()) && p.getMethod().getReceiptType() != PaymentType.cash) {
                result.append(String.format(Locale.ENGLISH, "%.2f/", p.getSubtotalAmount()));
            }
        }

        result.append(String.format(Locale.ENGLISH, "%.2f/", changeTotal));

        // The text is sanitized here and again in getBytes before encoding.
        return PBLStringUtils.sanitize(result.toString());
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);

        // An exact "p" reply passes true to updateFiscalInfo. Every other reply, null included,
        // passes false. Unlike the discount and tax-number commands, this runs whatever the
        // status.
        if ("p".equals(response)) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, app, printer, type, transaction, true);
        } else {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusBillCompleteWithPaymentsCommand() {
        super();
    }

    @Override
    public boolean hasChecksum()
    {
        return true;
    }

    @Override
    public long getResponseTimeout()
    {
        return 800L;
    }


    @Override
    public boolean hasEnqStatus() {
        // Enables the ENQ request in getBytes and the combined DLE and ENQ verdict in
        // processResponse.
        return true;
    }

}
