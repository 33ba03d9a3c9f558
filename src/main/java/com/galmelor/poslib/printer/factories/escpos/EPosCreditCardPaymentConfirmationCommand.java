/*
 * Builds the ESC/POS text of a card payment confirmation slip from a Location, an optional Order
 * and the PaymentTerminalInfo returned by the terminal. The constructor stores every input and
 * only then calls initMessage, whose result becomes the command's message. The slip runs from a
 * location header, to terminal identifiers, auth and date lines, a bold status and amount block,
 * optional currency conversion lines, and an original-or-copy footer. If the printer response
 * cannot be read, the base handling runs first and a non-fiscalization alert follows only when an
 * order is attached.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EPosCreditCardPaymentConfirmationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public Context context;
    public Location location;
    public double amount;
    public PaymentTerminalInfo info;
    public boolean copy;

    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public EPosCreditCardPaymentConfirmationCommand() {

    }

    /**
     * initMessage reads context, location, info, order and copy, so the message assignment must
     * stay after all the field assignments or the slip would be built from nulls.
     */
    public EPosCreditCardPaymentConfirmationCommand(Printer printer, Context context,
                                                    double amount, Location location, Order order,
                                                    PaymentTerminalInfo info, boolean copy) {
        super(printer, OrderPrintType.credit_card_confirmation);
        this.info = info;
        this.amount = amount;
        this.location = location;
        this.context = context;
        this.copy = copy;
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {

        StringBuilder sb = new StringBuilder();

        // init print
        sb.append("\u001B" + "@");

        sb.append(location.getName());
        sb.append("\n");

        // The street line is printed only when both street and building exist, and the apartment
        // is added after a slash, giving for example "Main 5/12"; otherwise the header goes
        // straight to the next line.
        if (location.hasStreet() && location.hasBuilding()) {
            sb.append(location.getStreet());
            sb.append(" ");
            sb.append(location.getBuilding());
            if (location.hasApartment()) {
                sb.append("/");
                sb.append(location.getApartment());
            }
        }

        // The order number line appears only for slips tied to an order, so a standalone card
        // payment prints no order reference.
        if (order != null) {
            sb.append("\n");
            sb.append(context.getString(R.string.delivery_settlement_settle_order_number));
            sb.append(" ");
            sb.append(order.getTransactionId());
        }

        sb.append("\n");

        // A missing postcode or city prints as empty text, so this line can be just a single space
        // but never the word "null".
        sb.append(location.getPostcode() == null ? "" : location.getPostcode());
        sb.append(" ");
        sb.append(location.getCity() == null ? "" : location.getCity());
        sb.append("\n");
        sb.append("POS ID: ");
        // info is dereferenced without a null check here and in every later line, so this command
        // requires non-null terminal info.
        sb.append(info.getPosid());
        sb.append("\n");
        sb.append("MID: ");
        sb.append(info.getMid());
        sb.append("\n");
        sb.append("\n");

        if(info.getAid() != null)
            append(sb, "AID: %s%s", info.getAid(), "\n");

        // Only the last four PAN digits are printed. A null PAN, or one of fewer than four
        // characters, prints just the mask, e.g. "1234567890123456" gives "************3456".
        append(sb, "%sPAN: ************%s%s", WEIGHT_NORMAL,
                info.getPan() == null || info.getPan().length() < 4 ? "" :
                        info.getPan().substring(info.getPan().length() - 4), "\n");

        // The terminal's auth code is preferred, and the transaction auth code is used only when
        // it is null.
        append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_auth_code),
                info.getAuthCode() == null ? info.getTransactionAuthCode() : info.getAuthCode(), "\n");

        append(sb, "TC: %s%s", info.getTransactionCode(), "\n");

        // The date and hour lines format the same transaction date with the two shared patterns,
        // dd-MM-yyyy and HH:mm.
        append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_date),
                DATE_FORMAT_DATE.format(info.getTransactionDate()), "\n");

        append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_hour),
                DATE_FORMAT_TIME.format(info.getTransactionDate()), "\n");

        append(sb, "%s%s%s%s%s%s", "\n", "\n",
                ALIGN_CENTER, WEIGHT_BOLD, context.getString(R.string.paymax_confirmation_sale), "\n");

        // The status comes straight from the terminal, and the trailing WEIGHT_NORMAL turns bold
        // off after it.
        append(sb, "%s%s%s%s%s%s", ALIGN_CENTER, WEIGHT_BOLD, info.getTransactionStatus(),
                "\n", "\n", WEIGHT_NORMAL);

        // Bold is switched on here so that the amount line below prints bold.
        append(sb, "%s%s", ALIGN_LEFT, WEIGHT_BOLD);

        // The amount is printed with two decimals followed by the location's currency, so 12.5
        // prints as "12.50" plus the currency code.
        append(sb, "%s: %.2f %s%s", context.getString(R.string.paymax_confirmation_amount),
                amount, location.getCurrency(), "\n");

        // The conversion lines, with rate, transaction currency, converted total and extra
        // terminal text, print only when the exchange factor is above zero.
        if(info.getExchangeFactor() > 0) {

            append(sb, "%s%s: %s%s", ALIGN_LEFT, "EXCHANGE RATE",
                    info.getExchangeInfo(), "\n");
            append(sb, "%s%s: %s%s", ALIGN_LEFT, "TRANSACTION CURRENCY",
                    info.getCurrencyDCCCode(), "\n");
            append(sb, "%s%s: %s %s%s", ALIGN_LEFT, "TOTAL TRANSACTION AMOUNT",
                    PBLStringUtils.getMoneyStringWithoutCurrency(info.getAmountDCC()),
                    info.getCurrencyDCCCode(), "\n");
            append(sb, "%s%s%s", ALIGN_LEFT, info.getExtraInfo(), "\n");
        }

        // The footer labels the slip as the client copy when copy is true and as the original
        // otherwise, then resets weight to normal.
        append(sb, "%s%s%s%s%s%s%s", "\n", "\n", WEIGHT_BOLD, ALIGN_CENTER, copy ?
                context.getString(R.string.paymax_confirmation_client_copy) :
                context.getString(R.string.paymax_confirmation_original), WEIGHT_NORMAL, "\n");

        return sanitize(sb.toString());
    }

    /**
     * The base handling always runs; the alert is skipped for slips with no order because it needs
     * one.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
