/*
 * Renders a Star raster receipt for a card transaction that was canceled or failed, using the same
 * layout as the payment confirmation. The terminal info may be null: then the POS ID, MID, AID,
 * PAN, auth code and TC lines are dropped, the date and time come from PBLDateUtils.getDate(), and
 * the status reads as canceled rather than error. The constructor calls initMessage after setting
 * its fields, and initMessage adds the blocks to the inherited list between begin- and
 * end-document commands.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StarRasterTransactionCancelCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public boolean copy;
    public double amount;
    public Location location;
    public PaymentTerminalInfo info;

    public StarRasterTransactionCancelCommand(Printer printer, POSlibApp app, double amount, Location location, Order order, PaymentTerminalInfo
            info, boolean copy) {
        // Tagged credit_card_canceled, unlike the confirmation, which uses
        // credit_card_confirmation.
        super(printer, app, OrderPrintType.credit_card_canceled);
        this.order = order;
        this.amount = amount;
        this.location = location;
        this.info = info;
        this.copy = copy;
        this.message = initMessage();
    }

    /**
     * Leaves all fields unset and builds no message.
     */
    public StarRasterTransactionCancelCommand() {}

    @Override
    public String initMessage() {

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDocument.BeginDocumentCommandData());

        addGalmeLorLogo();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(location.getName());
        stringBuilder.append("\r\n");
        // The address line needs both street and building; the apartment is added only inside that
        // case.
        if (location.hasStreet() && location.hasBuilding()) {
            stringBuilder.append(location.getStreet());
            stringBuilder.append(" ");
            stringBuilder.append(location.getBuilding());
            if (location.hasApartment()) {
                stringBuilder.append("/");
                stringBuilder.append(location.getApartment());
            }
        }
        // The order number line appears only when an order is given.
        if (order != null) {
            stringBuilder.append("\r\n");
            stringBuilder.append(app.getString(R.string.delivery_settlement_settle_order_number));
            stringBuilder.append(" ");
            stringBuilder.append(order.getTransactionId());
        }
        stringBuilder.append("\r\n");
        stringBuilder.append(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()));
        stringBuilder.append("\r\n");

        // Every terminal-specific line is inside this check, so a null info skips them all.
        if (info != null) {
            stringBuilder.append("POS ID: ");
            stringBuilder.append(info.getPosid());
            stringBuilder.append("\r\n");

            stringBuilder.append("MID: ");
            stringBuilder.append(info.getMid());
            stringBuilder.append("\r\n");

            if (info.getAid() != null) {
                append(stringBuilder, "AID: %s", info.getAid());
                stringBuilder.append("\r\n");
            }


            // only the last four digits of the card number are printed
            append(stringBuilder, "PAN: ************%s%s", (info.getPan() != null && info.getPan().length() > 4) ? info.getPan().substring(info
                    .getPan().length() - 4) : "", "\r\n");

            // The header is flushed here only when info exists; with null info the header stays in
            // the builder and prints in the same block as the date and time.
            list.add(createRasterCommand(stringBuilder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

            stringBuilder.setLength(0);

            // The auth code line is printed only if at least one of the two auth codes is set,
            // preferring the auth code.
            if (info.getTransactionAuthCode() != null || info.getAuthCode() != null) {
                append(stringBuilder, "%s: %s%s", app.getString(R.string.paymax_confirmation_auth_code), info.getAuthCode() == null ? info
                        .getTransactionAuthCode() : info.getAuthCode(), "\r\n");
            }
            append(stringBuilder, "TC: %s%s", info.getTransactionCode(), "\r\n");
        }

        // Date and hour come from the transaction date when info exists, otherwise from
        // PBLDateUtils.getDate().
        append(stringBuilder, "%s: %s%s", app.getString(R.string.paymax_confirmation_date), DATE_FORMAT_DATE.format(info != null ? info
                .getTransactionDate() : PBLDateUtils.getDate()), "\r\n");
        append(stringBuilder, "%s: %s", app.getString(R.string.paymax_confirmation_hour), DATE_FORMAT_TIME.format(info != null ? info
                .getTransactionDate() : PBLDateUtils.getDate()));

        list.add(createRasterCommand(stringBuilder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        stringBuilder.setLength(0);

        append(stringBuilder, "%s%s%s", "\r\n", app.getString(R.string.paymax_confirmation_sale), "\r\n");
        // Non-null info prints the error label and null info the canceled label, each followed by
        // a blank line.
        append(stringBuilder, "%s%s%s", info != null ? app.getString(R.string.paymax_error) : app.getString(R.string.paymax_canceled) , "\r\n", "\r\n");
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));

        stringBuilder.setLength(0);

        // Same amount line as the confirmation: 12.5 with currency EUR prints "12.50 EUR", or
        // "12,50 EUR" under a decimal-comma locale.
        append(stringBuilder, "%s: %.2f %s%s", app.getString(R.string.paymax_confirmation_amount), amount, location.getCurrency(), "\r\n");
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));

        stringBuilder.setLength(0);

        // Two blank lines precede the client-copy or original label, printed centered in font 1.
        append(stringBuilder, "%s%s%s%s", "\r\n", "\r\n", copy ? app.getString(R.string.paymax_confirmation_client_copy) : app.getString(R
                .string.paymax_confirmation_original), "\r\n");
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));

        list.add(rasterDocument.EndDocumentCommandData());
        // The end-document command is added before the base implementation turns the list into the
        // message.
        return super.initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }


}
