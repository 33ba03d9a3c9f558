/*
 * Renders a card-payment confirmation receipt for a Star printer in raster mode. The constructor
 * stores the location, terminal data, order, amount and copy flag, then calls initMessage.
 * initMessage adds a begin-document command, the logo and several text blocks to the inherited
 * list, each block turned into an image by createRasterCommand. It then adds the end-document
 * command and hands the list to the base initMessage, whose result becomes the message. One
 * StringBuilder is reused for every block and emptied after each flush.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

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
import com.galmelor.poslib.utils.star.RasterDocument;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StarRasterCreditCardPaymentConfirmationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public Location location;
    public PaymentTerminalInfo info;
    public boolean copy;
    public double amount;

    public StarRasterCreditCardPaymentConfirmationCommand(Printer printer, POSlibApp app, PaymentTerminalInfo info, Order order, Location
            location, double amount, boolean copy) {
        super(printer, app, OrderPrintType.credit_card_confirmation);
        this.location = location;
        this.info = info;
        this.order = order;
        this.copy = copy;
        this.amount = amount;
        // Called last because initMessage reads every field set above.
        this.message = initMessage();
    }

    /**
     * Leaves all fields unset and builds no message.
     */
    public StarRasterCreditCardPaymentConfirmationCommand() {}

    @Override
    public String initMessage() {
        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        // The begin-document command must come first in the list, ahead of the logo and every text
        // block.
        list.add(rasterDocument.BeginDocumentCommandData());

        addGalmeLorLogo();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(location.getName());
        stringBuilder.append("\r\n");
        // The street line is printed only when both street and building exist; the apartment is
        // appended only within that case.
        if (location.hasStreet() && location.hasBuilding()) {
            stringBuilder.append(location.getStreet());
            stringBuilder.append(" ");
            stringBuilder.append(location.getBuilding());
            if (location.hasApartment()) {
                stringBuilder.append("/");
                stringBuilder.append(location.getApartment());
            }
        }
        // Adds the order number line only when an order is present.
        if (order != null) {
            stringBuilder.append("\r\n");
            stringBuilder.append(app.getString(R.string.delivery_settlement_settle_order_number));
            stringBuilder.append(" ");
            stringBuilder.append(order.getTransactionId());
        }
        // The postcode and city line is always added, even when both values are empty.
        stringBuilder.append("\r\n");
        stringBuilder.append(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()));
        stringBuilder.append("\r\n");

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

        // Flushes the header and card block in the default font with normal alignment.
        list.add(createRasterCommand(stringBuilder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        // Empties the builder so the next block holds only its own text.
        stringBuilder.setLength(0);

        // Uses the auth code, or the transaction auth code when the auth code is null.
        append(stringBuilder, "%s: %s%s", app.getString(R.string.paymax_confirmation_auth_code), info.getAuthCode() == null ? info
                .getTransactionAuthCode() : info.getAuthCode(), "\r\n");
        append(stringBuilder, "TC: %s%s", info.getTransactionCode(), "\r\n");
        append(stringBuilder, "%s: %s%s", app.getString(R.string.paymax_confirmation_date), DATE_FORMAT_DATE.format(info.getTransactionDate()), "\r\n");
        append(stringBuilder, "%s: %s", app.getString(R.string.paymax_confirmation_hour), DATE_FORMAT_TIME.format(info.getTransactionDate()));

        list.add(createRasterCommand(stringBuilder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        stringBuilder.setLength(0);

        append(stringBuilder, "%s%s%s", "\r\n", app.getString(R.string.paymax_confirmation_sale), "\r\n");
        append(stringBuilder, "%s%s", info.getTransactionStatus(), "\r\n", "\r\n");
        // The sale label and transaction status are printed centered in font 1.
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));

        stringBuilder.setLength(0);

        // With amount 12.5 and currency EUR this prints "12.50 EUR", or "12,50 EUR" in a locale
        // that uses a decimal comma.
        append(stringBuilder, "%s: %.2f %s%s", app.getString(R.string.paymax_confirmation_amount), amount, location.getCurrency(), "\r\n");
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));

        stringBuilder.setLength(0);

        // Two blank lines precede the client-copy or original label.
        append(stringBuilder, "%s%s%s%s", "\r\n", "\r\n", copy ? app.getString(R.string.paymax_confirmation_client_copy) : app.getString(R.string
                .paymax_confirmation_original), "\r\n");
        list.add(createRasterCommand(stringBuilder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));

        // The end-document command closes the list after the final block.
        list.add(rasterDocument.EndDocumentCommandData());

        // The base implementation turns the filled list into the message that the constructor
        // stores.
        return super.initMessage();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // The non-fiscalization alert is raised only when an order is attached.
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
