/*
 * Builds a Star raster print job for a loyalty-card points receipt. The constructor stores the
 * card, the amount and the charged flag, then calls initMessage. initMessage appends byte chunks
 * to the inherited list in this order: document begin, logo, centered title, location header,
 * points summary, document end. It then returns the superclass initMessage result. The fields must
 * be set before initMessage runs, because the summary reads them. When the printer response can't
 * be read, the base handling runs first and then a non-fiscalization alert is shown for the order.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.util.List;

public class StarRasterPointsPaymentCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public Location location;
    public LoyaltyCard loyaltyCard;
    /**
     * Raw list holding the order items passed to the constructor, where they are typed as
     * OrderItem.
     */
    public List orderItems;
    /**
     * True prints the amount under the charged label and false under the added label. The short
     * constructor defaults this to true.
     */
    public boolean charged;
    public double amount;

    public StarRasterPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard loyaltyCard, List<OrderItem> orderItems, double amount, POSlibApp app) {
        // Callers that omit the flag get the charged wording.
        this(printer, order, location, loyaltyCard, orderItems, amount, app, true);
    }

    public StarRasterPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard loyaltyCard, List<OrderItem> orderItems, double amount, POSlibApp app, boolean charged) {
        super(printer, app, OrderPrintType.card_points);
        this.order = order;
        this.location = location;
        this.loyaltyCard = loyaltyCard;
        this.orderItems = orderItems;
        this.charged = charged;
        this.amount = amount;
        // Runs last so initMessage sees every field assigned above; called earlier,
        // addPointsSummary would read a null loyaltyCard.
        this.message = initMessage();
    }

    /**
     * Leaves every field at its default and builds no message.
     */
    public StarRasterPointsPaymentCommand() {}

    @Override
    public String initMessage() {

        StringBuilder builder = new StringBuilder();

        // Medium speed, feed-and-full-cut for both page end modes, standard top margin. The begin
        // bytes must come before every content chunk and the end bytes after them.
        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] beginCommand = rasterDocument.BeginDocumentCommandData();

        list.add(beginCommand);

        //Logo
        addGalmeLorLogo();

        //Loyalty card title
        addPointsTitle(builder);

        if (builder.length() > 0)
            list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);
        // The header reads the app's current location, not the location field.
        addLocationHeader(builder);

        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);

        addPointsSummary(builder);

        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);

        byte[] endCommand = rasterDocument.EndDocumentCommandData();

        list.add(endCommand);

        return super.initMessage();
    }

    private void addPointsTitle(StringBuilder builder) {
        // Sends the dash-framed title as its own centered chunk and clears the builder, so the
        // caller continues with an empty builder.
        builder.append("- ");
        builder.append(app.getString(R.string.printer_loyalty_card_points_title));
        builder.append(" -");
        builder.append("\r\n");

        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);
    }

    private void addLocationHeader(StringBuilder builder) {
        // Each line starts with a space. The phone line is skipped when the location has no phone.
        // The last line stamps the date and time at which the message is built.
        append(builder, " %s\n", app.getCurrentLocation().getName());

        if (!TextUtils.isEmpty(app.getCurrentLocation().getPhone()))
            append(builder, " %s %s\n", app.getString(R.string.phone_number), app.getCurrentLocation().getPhone());

        append(builder, " %s %s\n", app.getString(R.string.settings_printers_app_terminal), app.getTerminalShortId());
        append(builder, " %s %s\n", app.getString(R.string.delivery_settlement_settle_data), PBLUtils.formatDateTime(PBLDateUtils.getDate()));

    }

    private void addPointsSummary(StringBuilder builder) {
        // The label gets an extra trailing space on top of the one in the format, so label and
        // value end up two spaces apart.
        append(builder, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_number) + " ", loyaltyCard.getShortNumber());

        // The same amount prints under either label depending on the flag. The closing line shows
        // the card's balance from getPoints and has no trailing newline.
        if (charged == true) {
            append(builder, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_charged) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(amount));
        } else {
            append(builder, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_added) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(amount));
        }

        append(builder, " %s %s", app.getString(R.string.printer_loyalty_card_points_summary) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints()));

        // Uses font type 1 rather than the shared fontType, so the summary is set in a different
        // font from the header.
        list.add(createRasterCommand(builder.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // Runs after the base handling, so the alert follows whatever the superclass does for an
        // unreadable response.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

}
