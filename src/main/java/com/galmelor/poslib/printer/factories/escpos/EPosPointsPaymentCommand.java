/*
 * Builds the ESC/POS text of a loyalty card points slip and stores it in message, composed once in
 * the full constructor. initMessage writes a printer reset, a centered bold title, the location
 * name, an optional phone, the terminal id and the current date and time, then in bold the card
 * number, the points charged or added, and the card's balance, and sanitizes the result. The
 * shorter constructor passes charged as true. After a failed response read, a non-fiscalization
 * alert is raised on top of the parent's handling.
 */
package com.galmelor.poslib.printer.factories.escpos;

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

import java.util.List;

public class EPosPointsPaymentCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public Location location;
    public POSlibApp app;
    public LoyaltyCard loyaltyCard;
    /**
     * Holds pointsDiff as given and prints it unchanged under the charged or the added label.
     */
    public double points;
    /**
     * Selects only the label for points; the amount printed is the same value either way.
     */
    public boolean charged;

    public EPosPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard loyaltyCard, List<OrderItem> usedPoints, double pointsDiff, POSlibApp app) {
        this(printer, order, location, loyaltyCard, usedPoints, pointsDiff, app, true);
    }

    public EPosPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard loyaltyCard, List<OrderItem> usedPoints, double pointsDiff, POSlibApp app, boolean charged) {
        super(printer, OrderPrintType.card_points);
        this.order = order;
        this.location = location;
        this.app = app;
        this.loyaltyCard = loyaltyCard;
        this.charged = charged;
        this.points = pointsDiff;

        // Built last because initMessage reads location, app, loyaltyCard, charged and points
        // assigned above.
        this.message = initMessage();
    }

    public EPosPointsPaymentCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * The cast throws ClassCastException unless the application object returned by app is a
     * POSlibApp.
     */
    public POSlibApp getApp() {
        return (POSlibApp) app.getApplicationContext();
    }

    @Override
    public String initMessage() {
        StringBuilder baseSb = new StringBuilder();

        // ESC @ - printer initialization
        baseSb.append("\u001b@");

        appendHeader(baseSb);

        appendCustomer(baseSb);

        appendPointsDetails(baseSb);

        return sanitize(baseSb.toString());
    }

    private void appendHeader(StringBuilder baseSb) {
        baseSb.append(ALIGN_CENTER);
        baseSb.append(WEIGHT_BOLD);
        baseSb.append("- ");
        baseSb.append(app.getString(R.string.printer_loyalty_card_points_title));
        baseSb.append(" -\n\n");
        baseSb.append(WEIGHT_NORMAL);
        baseSb.append(ALIGN_LEFT);
    }

    public final void appendPointsDetails(StringBuilder sb) {
        append(sb, WEIGHT_BOLD);
        // The label already ends with a space and the format adds another, so two spaces separate
        // each label from its value.
        append(sb, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_number) + " ", loyaltyCard.getShortNumber());

        if (charged) {
            append(sb, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_charged) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(points));
        } else {
            append(sb, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_added) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(points));
        }

        // The balance is read from the card when the slip is built, so it reflects whatever points
        // the card holds at that moment.
        append(sb, " %s %s\n", app.getString(R.string.printer_loyalty_card_points_summary) + " ", PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints()));
        append(sb, WEIGHT_NORMAL);
    }

    private void appendCustomer(StringBuilder sb) {
        append(sb, " %s\n", location.getName());
        // The phone line is left out when the location has no phone or an empty one.
        if (!TextUtils.isEmpty(location.getPhone())) {
            append(sb, " %s %s\n", app.getString(R.string.phone_number), location.getPhone());
        }

        append(sb, " %s %s\n", app.getString(R.string.settings_printers_app_terminal), app.getTerminalShortId());
        // The printed date and time are taken at build time, not when the slip actually reaches
        // the printer.
        append(sb, " %s %s\n", app.getString(R.string.delivery_settlement_settle_data), PBLUtils.formatDateTime(PBLDateUtils.getDate()));

        sb.append("\n");
    }

    @Override
    public void onUnableToReadResponse(POSlibApp galmelorApp, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(galmelorApp, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, galmelorApp, AlertType.nonFiscalizationAlert);
    }
}
