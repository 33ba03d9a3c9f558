/*
 * Prints a loyalty card points slip with these lines: a title, the location name and optional
 * phone, the terminal short id, and the current date and time. After them come the card's short
 * number, the points charged or added, and the card's points summary. Of the two data
 * constructors, the shorter delegates with charged set to true, and both end by building the
 * message immediately. The orderItems argument is accepted but never stored or read. A build
 * failure is logged and leaves the message empty, and an unreadable printer response raises a
 * non-fiscalization alert when an order is set.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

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
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.UUID;

public class ObderaPointsPaymentCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {

    /**
     * Supplies localized strings and the terminal short id; initMessage needs it.
     */
    public POSlibApp app;
    /**
     * Location whose name heads the slip. It is read without a null check, so it must be set
     * before the build.
     */
    public Location      location;
    /**
     * Card whose short number and points are printed. The summary line shows whatever getPoints()
     * returns when the message is built.
     */
    public LoyaltyCard   loyaltyCard;
    /**
     * Points amount of this operation, printed through getMoneyStringWithoutCurrency.
     */
    public double        amount;
    /**
     * Picks the label for the amount: true prints it under the charged label, false under the
     * added label.
     */
    public boolean       charged;

    /**
     * Leaves every field unset and builds no message.
     */
    public ObderaPointsPaymentCommand() {
    }

    /**
     * Constructor
     *
     * @param printer      the printer.
     * @param order        the order.
     * @param location     the location.
     * @param loyaltyCard  the card.
     * @param orderItems   not used currently.
     * @param amount       the amount points.
     * @param app          the App
     */
    public ObderaPointsPaymentCommand(Printer printer,
                                         Order order,
                                         Location location,
                                         LoyaltyCard loyaltyCard,
                                         List<OrderItem> orderItems,
                                         double amount,
                                         POSlibApp app) {

        // Delegates with charged set to true, so this form always prints the amount as charged.
        this(printer, order, location, loyaltyCard, orderItems, amount, app, true);
    }

    public ObderaPointsPaymentCommand(Printer printer,
                                         Order order,
                                         Location location,
                                         LoyaltyCard loyaltyCard,
                                         List<OrderItem> orderItems,
                                         double amount,
                                         POSlibApp app,
                                         boolean charged) {
        // Passes the card_points print type to the base class.
        super(printer, OrderPrintType.card_points);
        this.order = order;
        this.location = location;
        this.app = app;
        this.loyaltyCard = loyaltyCard;
        this.charged = charged;
        this.amount = amount;
        // Runs after every field is assigned, because initMessage reads location, app,
        // loyaltyCard, charged and amount. The order itself is not printed on this slip.
        message = initMessage();
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // The alert needs an order; a command built with a null order gets only the base handling.
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    @Override
    public String initMessage() {
        try {
            final UUID jobNumber = UUID.randomUUID();
            final ObdeRaNonFiscalPrintout messageBuilder = new ObdeRaNonFiscalPrintout(jobNumber);

            // The title is the points label between dashes, in bold, centred and in the big font.
            messageBuilder.addStyledLine("- " + app.getString(R.string.printer_loyalty_card_points_title) + " -",
                                         ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER,
                                         ObdeRaNonFiscalLine.FontSize.BIG);

            messageBuilder.addLine(location.getName());

            // The phone line appears only when the location has a non-empty phone.
            if (!TextUtils.isEmpty(location.getPhone())) {
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.phone_number), location.getPhone()));
            }

            // The app's terminal short id is printed under the terminal label.
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.settings_printers_app_terminal), app.getTerminalShortId()));

            // The date line uses the current time from PBLDateUtils rather than any order time, so
            // it records when the slip was built.
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.delivery_settlement_settle_data),
                                                                        PBLUtils.formatDateTime(PBLDateUtils.getDate())));

            // client card number
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printer_loyalty_card_points_number),
                                                                        loyaltyCard.getShortNumber(), ObdeRaNonFiscalLine.Typeface.BOLD));

            // Only the label differs between the two branches; the amount is formatted the same
            // way and printed bold in both.
            if (charged) {
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printer_loyalty_card_points_charged),
                                                                            PBLStringUtils.getMoneyStringWithoutCurrency(amount),
                                                                            ObdeRaNonFiscalLine.Typeface.BOLD));
            }
            else {
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printer_loyalty_card_points_added),
                                                                            PBLStringUtils.getMoneyStringWithoutCurrency(amount),
                                                                            ObdeRaNonFiscalLine.Typeface.BOLD));
            }

            // The summary uses the same money formatting, without currency, applied to the card's
            // points.
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printer_loyalty_card_points_summary),
                                                                        PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints()),
                                                                        ObdeRaNonFiscalLine.Typeface.BOLD));

            return messageBuilder.build().toString();
        }
        catch (Exception e) {
            // Errors such as a null location or card are logged, and the build returns an empty
            // string.
            Log.e("ObdeRaCreditCard", e.toString(), e);
        }
        return "";
    }
}
