/*
 * Builds the ESC/POS text of a card transaction cancellation or error slip from a Location, an
 * optional Order and terminal info that may be null. The constructor stores all inputs before
 * calling initMessage, whose output becomes the command's message. When info is null the slip uses
 * the location name, omits every terminal line, takes the current date for the date and hour and
 * reports the transaction as canceled. When info is present it uses the merchant name and the
 * terminal data and reports an error.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EPosTransactionCancelCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public Context context;
    public Location location;
    public double amount;
    public PaymentTerminalInfo info;
    public boolean copy;

    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public EPosTransactionCancelCommand() {

    }

    public EPosTransactionCancelCommand(Printer printer, Context context, double amount,
                                        Location location, Order order, PaymentTerminalInfo info, boolean copy) {
        // All fields must be set before initMessage runs, since it reads each one to build the
        // slip.
        super(printer, OrderPrintType.credit_card_canceled);
        this.location = location;
        this.order = order;
        this.copy = copy;
        this.amount = amount;
        this.context = context;
        this.info = info;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {

        StringBuilder sb = new StringBuilder();

        // init print
        sb.append("\u001B" + "@");

        // The header uses the terminal's merchant name when terminal data exists and falls back to
        // the location name otherwise.
        sb.append(info != null ? info.getMerchantName() : location.getName());
        sb.append("\n");

        if (location.hasStreet() && location.hasBuilding()) {
            sb.append(location.getStreet());
            sb.append(" ");
            sb.append(location.getBuilding());
            if (location.hasApartment()) {
                sb.append("/");
                sb.append(location.getApartment());
            }
        }

        if (order != null) {
            sb.append("\n");
            sb.append(context.getString(R.string.delivery_settlement_settle_order_number));
            sb.append(" ");
            sb.append(order.getTransactionId());
        }

        sb.append("\n");

        sb.append(location.getPostcode() == null ? "" : location.getPostcode());
        sb.append(" ");
        sb.append(location.getCity() == null ? "" : location.getCity());
        sb.append("\n");

        // POS ID, MID, AID, masked PAN, auth code and TC print only with terminal data, so a slip
        // with no info skips straight from the address to the date.
        if(info != null) {

            sb.append("POS ID: ");
            sb.append(info.getPosid());
            sb.append("\n");
            sb.append("MID: ");
            sb.append(info.getMid());
            sb.append("\n");
            sb.append("\n");

            if (info.getAid() != null)
                append(sb, "AID: %s%s", info.getAid(), "\n");

            // Only the last four PAN digits are kept; a null PAN or one shorter than four
            // characters prints just the mask.
            append(sb, "%sPAN: ************%s%s", WEIGHT_NORMAL,
                    info.getPan() == null || info.getPan().length() < 4 ? "" :
                            info.getPan().substring(info.getPan().length() - 4), "\n");

            // The auth line is dropped when both codes are null; otherwise the terminal auth code
            // wins over the transaction auth code.
            if (info.getTransactionAuthCode() != null || info.getAuthCode() != null)
                append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_auth_code),
                        info.getAuthCode() == null ? info.getTransactionAuthCode() : info.getAuthCode(), "\n");

            append(sb, "TC: %s%s", info.getTransactionCode(), "\n");
        }

        // Without terminal info there is no transaction date, so the current date from
        // PBLDateUtils is printed instead.
        append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_date),
                DATE_FORMAT_DATE.format(info != null ? info.getTransactionDate() : PBLDateUtils.getDate()),
                "\n");

        append(sb, "%s%s: %s%s", ALIGN_LEFT, context.getString(R.string.paymax_confirmation_hour),
                DATE_FORMAT_TIME.format(info != null ? info.getTransactionDate() : PBLDateUtils.getDate()),
                "\n");

        append(sb, "%s%s%s%s%s%s", "\n", "\n",
                ALIGN_CENTER, WEIGHT_BOLD, context.getString(R.string.paymax_confirmation_sale), "\n");

        // The status label depends only on whether info is null: with terminal data it prints the
        // error text, without it the canceled text.
        append(sb, "%s%s%s%s%s%s", ALIGN_CENTER, WEIGHT_BOLD,
                info != null ? context.getString(R.string.paymax_error) : context.getString(R.string.paymax_canceled),
                "\n", "\n", WEIGHT_NORMAL);

        append(sb, "%s%s", ALIGN_LEFT, WEIGHT_BOLD);

        append(sb, "%s: %.2f %s%s", context.getString(R.string.paymax_confirmation_amount),
                amount, location.getCurrency(), "\n");

        // Unlike the confirmation slip, bold is reset here right after the amount, since no
        // conversion block follows.
        append(sb, "%s%s", ALIGN_LEFT, WEIGHT_NORMAL);

        append(sb, "%s%s%s%s%s%s%s", "\n", "\n", WEIGHT_BOLD, ALIGN_CENTER, copy ?
                context.getString(R.string.paymax_confirmation_client_copy) :
                context.getString(R.string.paymax_confirmation_original), WEIGHT_NORMAL, "\n");

        return sanitize(sb.toString());
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
