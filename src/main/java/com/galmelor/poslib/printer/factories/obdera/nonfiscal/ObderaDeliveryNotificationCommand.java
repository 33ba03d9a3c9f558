/*
 * Builds the text of a non-fiscal delivery slip for an order, which is sent to the printer's
 * /printNonFiscal path. The constructor stores the order, location, client and app, then calls
 * initMessage at once. initMessage fills an ObdeRaNonFiscalPrintout in a fixed order: target
 * header, timing, driver, transaction id, source, order note, delivery address and phone, client
 * note, guests, location, items, payment and total, and an optional barcode. addItem renders each
 * order item and recurses into deals that print their members individually. Any failure while
 * building is logged and leaves the message empty, and an unreadable printer response raises a
 * non-fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.welroria.generated.UserTableWelroRia;

public class ObderaDeliveryNotificationCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {

    /**
     * Shop location whose name and phone close the header block. It is read without a null check,
     * so if it is null the build throws and the message ends up empty.
     */
    public Location       location;
    /**
     * Delivery client whose name, address, phone and note are printed. It may be null, in which
     * case only the "delivery to" heading is printed, with nothing under it.
     */
    public OrderClient orderClient;
    /**
     * Supplies localized strings and the location currency. addItem also uses it, so it must be
     * set before the message is built.
     */
    public POSlibApp      app;

    /**
     * Path of the printer endpoint that the built message is sent to.
     */
    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * After the base handling, raises a non-fiscalization alert so the failed slip is reported
     * against its order. The alert is skipped when the command holds no order.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);

        }

    }

    /**
     * Leaves location, client, app and the message unset and builds nothing.
     */
    public ObderaDeliveryNotificationCommand() {
    }

    public ObderaDeliveryNotificationCommand(Printer printer, Order order, Location location, OrderClient client, POSlibApp app) {
        // Passes the delivery print type to the base class; addItem later hands the inherited type
        // field to the item formatter.
        super(printer, OrderPrintType.delivery);
        this.order = order;
        this.location = location;
        this.orderClient = client;
        this.app = app;
        // Runs last because initMessage reads order, location, orderClient and app. Building
        // before these assignments would throw inside the try and yield an empty message.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            // Each build draws a fresh random UUID as its job number, so two slips for the same
            // order get different job numbers.
            final UUID jobNumber = UUID.randomUUID();
            final ObdeRaNonFiscalPrintout messageBuilder = new ObdeRaNonFiscalPrintout(jobNumber);
            // The header shows the order's printing target between dashes, in bold, centred and in
            // the big font.
            messageBuilder.addStyledLine("- " + this.order.getTarget().getPrintingTargetString(app) + " -", ObdeRaNonFiscalLine.Typeface.BOLD,
                                         Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);

            Date predictedDate = order.getPredictedAt();

            // A fixed prediction prints under the "predicted at" label and a countdown under
            // "predicted at to", both formatted with DATE_FORMAT_PREDICTED_AT. Asap and a missing
            // date both print the fast line. A non-null date with any other prediction type prints
            // no timing line.
            if (predictedDate != null) {
                if (order.getPredictionType() == PredictionType.fixed) {
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_predicted_at) + ":",
                                                                                AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedDate)));
                }
                else if (order.getPredictionType() == PredictionType.countdown) {
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_predicted_at_to) + ":",
                                                                                AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedDate)));
                }
                else if (order.getPredictionType() == PredictionType.asap) {
                    messageBuilder.addLine(app.getString(R.string.printing_print_predicted_fast));
                }
            }
            else {
                messageBuilder.addLine(app.getString(R.string.printing_print_predicted_fast));

            }

            // The driver is looked up again by id. If no user is found, the driver line is left
            // out instead of the build failing.
            if (order.hasDriver()) {
                User driver = UserTableWelroRia.getUser(order.getDriver().getId());
                if (driver != null) {
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_driver) + ":",
                                                                                driver.getNameOrEmail()));

                }
            }
            // epos
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_transaction_epos_id) + ":",
                                                                        PBLPrinterUtils.getResetTransactionId(order, getPrinter()),
                                                                        ObdeRaNonFiscalLine.Typeface.BOLD));

            // source
            if (order.getSource() != null) {
                // This label is printed without the trailing colon that the neighbouring labels
                // get.
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.source_filters_group_title),
                                                                            PBLStringUtils.getSourceString(order.getSource(), app)));
            }

            // notes for order
            if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
                // Printed only when a note exists and its text is non-empty; the note's own
                // formatter prepares the printed text.
                messageBuilder.addLine(order.getOrderNote().getFormatedTextToPrint());
            }

            // client data
            messageBuilder.addLine(app.getString(R.string.printing_print_epos_delivery_to));

            // The name falls back to the e-mail when the sanitized name is empty, and no name line
            // is printed if both are empty.
            if (orderClient != null) {
                // name
                if (!TextUtils.isEmpty(orderClient.getSanitizedName())) {
                    messageBuilder.addLine(orderClient.getSanitizedName());
                }
                else if (!TextUtils.isEmpty(orderClient.getEmail())) {
                    messageBuilder.addLine(orderClient.getEmail());
                }
                // street
                if (orderClient.hasSanitizedFullStreet()) {
                    messageBuilder.addLine(orderClient.getSanitizedFullStreet());
                }

                // city
                if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())
                    && !TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                    // When both postcode and city are present they share one line: postcode, a
                    // space, then city. Otherwise whichever of the two is non-empty is printed
                    // alone, and neither is printed when both are empty.
                    messageBuilder.addLine(orderClient.getSanitizedPostCode() + " " + orderClient.getSanitizedCity());
                }
                else if (!TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                    messageBuilder.addLine(orderClient.getSanitizedCity());
                }
                else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())) {
                    messageBuilder.addLine(orderClient.getSanitizedPostCode());
                }

                // phone
                if (!TextUtils.isEmpty(orderClient.getPhone())) {
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone),
                                                                                orderClient.getPhone()));
                }
                else if (TextUtils.isEmpty(orderClient.getPhone()) && orderClient.getClient() != null) {
                    // When the order client has no phone, refresh() is called on the linked client
                    // and its phone is used. If that phone is blank too, the empty-data text is
                    // printed instead.
                    orderClient.getClient().refresh();
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone),
                                                                                TextUtils.isEmpty(orderClient.getClient().getPhone()) ? app
                                                                                                                                                   .getString(R.string.clients_data_empty) : orderClient
                                                        .getClient().getPhone()));

                }
                else {
                    // This branch is reached only when the phone is empty and no client is linked,
                    // so the condition always picks the empty-data text.
                    messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone),
                                                                                TextUtils.isEmpty(orderClient
                                                                                                          .getPhone()) ? app.getString(R.string.clients_data_empty) : orderClient
                                                        .getPhone()));
                }
            }

            // Blank lines separate the client block from the notes and guest count, and those from
            // the location block.
            messageBuilder.addLine("");

            // The client note needs three things: the print-client-note preference (read with
            // false as its argument), a client, and a non-empty note.
            if (PBLPreferencesUtils.getPrintClientNote(false) && orderClient != null && !TextUtils.isEmpty(orderClient.getNote())) {
                // client note if exists and config allow to print
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_comments) + ":",
                                                                            orderClient.getNote()));
            }

            // The guest count is printed only when it is above one; zero or one guest prints
            // nothing.
            if(order.getGuestsNumber() > 1) {
                messageBuilder.addLine(app.getString(R.string.guest_count, order.getGuestsNumber()));
            }

            messageBuilder.addLine("");

            // location data
            messageBuilder.addLine(location.getName());
            // The location name above has no null check, while the phone line is added only when
            // the phone is non-empty.
            if (!TextUtils.isEmpty(location.getPhone())) {
                messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.phone_number), location.getPhone()));
            }
            // Two dashed rules frame the item list.
            messageBuilder.addStyledLine("------------------------------", ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER,
                                         ObdeRaNonFiscalLine.FontSize.NORMAL);

            // order items
            for (OrderItem item : order.getOrderItems(true)) {
                // Every item from getOrderItems(true) is passed on; inactive ones are dropped
                // inside addItem, not here.
                addItem(messageBuilder, item);
            }
            messageBuilder.addStyledLine("------------------------------", ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER,
                                     ObdeRaNonFiscalLine.FontSize.NORMAL);

            // Payment lines follow a precedence: paid online, then paid by loyalty card, then the
            // payment type text, then the requested payment method. At most one of these is
            // printed, and none when all are absent.
            String paymentText = PBLStringUtils.getPaymentTypeString(order);
            if (order.isPaidOnline()) {
                // paid online
                messageBuilder.addStyledLine(app.getString(R.string.order_paid_online_info), ObdeRaNonFiscalLine.Typeface.BOLD,
                                             Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);
            }
            else if (order.isPaidByLoyaltyCard()) {
                // paid via client card
                messageBuilder.addStyledLine(app.getString(R.string.order_paid_client_card_info), ObdeRaNonFiscalLine.Typeface.BOLD,
                                             Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);
            }
            else if (paymentText != null) {
                // payment type
                messageBuilder
                        .addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_payment_type) + ":", paymentText,
                                                                      ObdeRaNonFiscalLine.Typeface.BOLD));
            }
            else if (order.getRequestedPaymentMethod() != null) {
                // refresh() is called on the requested method before its short name is read.
                order.getRequestedPaymentMethod().refresh();
                messageBuilder.addMultiLine(
                        new ObdeRaNonFiscalMultiLine(app.getString(R.string.recommended_payment_type_title) + ":",
                                                        order.getRequestedPaymentMethod().getShortName(),
                                                        ObdeRaNonFiscalLine.Typeface.BOLD));
            }

            // The amount to pay is always printed, with two decimals in the default locale
            // followed by the location currency. For example, a gross total of 23.4 prints as
            // 23.40, a space and the currency, with the decimal separator taken from the locale.
            messageBuilder
                    .addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_to_pay) + ":",
                                                                  String.format(Locale.getDefault(), "%.2f %s", order.getGrossPriceTotal(),
                                                                                app.getLocationCurrency()), ObdeRaNonFiscalLine.Typeface.BOLD));

            // The barcode is added only for printers that support barcode mode.
            if (printer.supportsMode(Mode.BARCODE)) {
                messageBuilder.addBarcode(order.getBarcode());
            }
            return messageBuilder.build().toString();
        }
        catch (Exception e) {
            // Any exception is logged, and the method then falls through to return an empty
            // string, which becomes the message.
            Log.e("ObdeRaCreditCard", e.toString(), e);
        }
        return "";
    }


    /**
     * Renders one item onto the builder. Inactive items print nothing, and a mixed pizza prints
     * one priced line plus a starred line for each active member. A deal marked for individual
     * printing recurses into its members, and any other item prints a priced name line followed by
     * its description.
     */
    public final void addItem(ObdeRaNonFiscalPrintout messageBuilder, OrderItem item) {
        if (!item.isActive()) {
            return;
        }
        if (item.isMixedPizza()) {
            String name = PBLPrinterUtils.getOrderItemString(item, false, app, type,
                                                             QuantityType.normal);
            // The price is the gross total after the global discount, with two decimals in the
            // default locale. So 12.5 prints as 12.50, or 12,50 where a comma is the decimal
            // separator.
            String price = String.format(Locale.getDefault(), "%.2f", item.getGrossPriceTotalWithGlobalDiscount());
            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(name, price));
            for (OrderItem memberItem : item.getActiveSetMembers()) {
                // Each member line is a space, an asterisk, a space, the member name and a colon,
                // with the member's description on the next line. Members carry no price of their
                // own.
                messageBuilder.addLine(String.format(Locale.getDefault(), " %s %s:\n%s",
                                                     "*", memberItem.getItemName(),
                                                     PBLPrinterUtils.getItemDescription(app, memberItem, printer)));
            }
        } else if (item.isSet() && item.isPrintItemsIndividually()) {// print deals divided
            // The deal itself prints nothing. Each member goes through addItem again, so its own
            // active check and formatting apply, and nested deals recurse further.
            for (OrderItem orderItem : item.getSetMembersToIterate()) {
                addItem(messageBuilder, orderItem);
            }
        }
        else {
            String name = PBLPrinterUtils.getOrderItemString(item, false, app, type,
                                                             QuantityType.normal);
            String price = String.format(Locale.getDefault(), "%.2f", item.getGrossPriceTotalWithGlobalDiscount());

            messageBuilder.addMultiLine(new ObdeRaNonFiscalMultiLine(name, price));

            // The description is passed to addLine unconditionally, whatever it contains.
            String description = PBLPrinterUtils.getItemDescription(app, item, printer);
            messageBuilder.addLine(description);
        }
    }
}
