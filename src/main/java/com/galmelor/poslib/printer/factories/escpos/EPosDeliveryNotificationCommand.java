/*
 * Builds the text of a delivery slip for an ESC/POS printer when the object is constructed, and
 * stores it in message. The constructor saves the order, location, client data and context, then
 * calls initMessage. initMessage writes the sections in a fixed order (target header, predicted
 * time, order details, client, location, items between two separators, payment) and passes the
 * result through sanitize. If the printer's response cannot be read, the base handling runs and
 * then a non-fiscalization alert is shown for the order.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.welroria.generated.UserTableWelroRia;

public class EPosDeliveryNotificationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    /**
     * Read by appendLocationInfo with no null check, so it must be set before initMessage runs.
     */
    public Location location;  // dane salonu
    /**
     * May be null: appendClientInfo then prints only the heading and the guest count, with no
     * address, phone or note.
     */
    public OrderClient orderClient;
    public Context context;

    /**
     * Every field is assigned before initMessage is called, because each append step reads order,
     * location, orderClient and context.
     */
    public EPosDeliveryNotificationCommand(Printer printer, Order order, Location location, OrderClient orderClient, Context context) {
        super(printer, OrderPrintType.delivery);
        this.order = order;
        this.location = location;
        this.orderClient = orderClient;
        this.context = context;
        this.message = initMessage();
    }

    /**
     * The "delivery to" heading is printed even when orderClient is null. The name line uses the
     * sanitized name, falls back to the email, and is left out if both are empty.
     */
    private void appendClientInfo(StringBuilder sb) {
        append(sb, " %s:\n", context.getString(R.string.printing_print_epos_delivery_to));

        // dane adresowe
        if (orderClient != null) {
            if (!TextUtils.isEmpty(orderClient.getSanitizedName())) {
                append(sb, " %s\n", orderClient.getSanitizedName());
            } else if (!TextUtils.isEmpty(orderClient.getEmail())) {
                append(sb, " %s\n", orderClient.getEmail());
            }


            if (orderClient.hasSanitizedFullStreet())
                append(sb, " %s\n", orderClient.getSanitizedFullStreet());
            // With both postcode and city present they share one line, postcode first. With only
            // one of them, that one gets its own line. With neither, no line is printed.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity()))
                append(sb, " %s %s\n", orderClient.getSanitizedPostCode(), orderClient.getSanitizedCity());
            else if (!TextUtils.isEmpty(orderClient.getSanitizedCity()))
                append(sb, " %s\n", orderClient.getSanitizedCity());
            else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()))
                append(sb, " %s\n", orderClient.getSanitizedPostCode());

            // nr telefonu
            if (!TextUtils.isEmpty(orderClient.getPhone()))
                append(sb, " %s %s\n", context.getString(R.string.printing_print_epos_phone), orderClient.getPhone());
            else if (TextUtils.isEmpty(orderClient.getPhone()) && orderClient.getClient() != null) {  // jeśli nie ma przypisanego nr telefonu z którym dokonano zamówienia
                // The client is refreshed before its phone is read, so the printed number comes
                // from the refreshed record.
                orderClient.getClient().refresh();
                append(sb, " %s %s\n", context.getString(R.string.printing_print_epos_phone), TextUtils.isEmpty(orderClient.getClient().getPhone()) ?  // to pobieram nr telefonu z rekordu klienta
                        context.getString(R.string.clients_data_empty) : orderClient.getClient().getPhone());
            } else
                append(sb, " %s %s\n", context.getString(R.string.printing_print_epos_phone), TextUtils.isEmpty(orderClient.getPhone()) ?
                        context.getString(R.string.clients_data_empty) : orderClient.getPhone());
        }

        append(sb, "\n");

        // The newline is part of the argument, not the format, so the note line ends with it.
        if (PBLPreferencesUtils.getPrintClientNote(false) && orderClient != null && !TextUtils.isEmpty(orderClient.getNote()))
            append(sb, context.getString(R.string.printing_print_epos_comments) + ": %s", orderClient.getNote() + "\n");

        // The guest line is printed only for more than one guest: 1 guest prints nothing, 3 guests
        // print guest_count with 3.
        if (order.getGuestsNumber() > 1)
            append(sb, " %s\n", context.getString(R.string.guest_count, order.getGuestsNumber()));

        append(sb, "\n");
    }

    /**
     * The target is printed centred and bold as "- target -". Normal weight and left alignment are
     * then restored so the later sections are not affected.
     */
    private void appendTargetHeader(StringBuilder sb) {
        // target
        sb.append(ALIGN_CENTER);
        sb.append(WEIGHT_BOLD);
        sb.append("- ");
        sb.append(order.getTarget().getPrintingTargetString(context));
        sb.append(" -\n\n");
        sb.append(WEIGHT_NORMAL);
        sb.append(ALIGN_LEFT);
    }

    private void appendLocationInfo(StringBuilder sb) {
        // dane lokalu
        append(sb, " %s\n", location.getName());

        // telefon
        if (!TextUtils.isEmpty(location.getPhone()))
            append(sb, " %s %s\n", context.getString(R.string.phone_number), location.getPhone());

        sb.append("\n");
    }

    /**
     * Inactive items print nothing, including any set members under them. A mixed pizza prints one
     * priced line, then each active member's name and description. A set marked to print
     * individually recurses into its members with no line for the set itself. Any other item
     * prints a priced line followed by its description.
     */
    private void appendItem(StringBuilder sb, OrderItem item) {
        if (item.isActive()) {

            if (item.isMixedPizza()) {

                append(sb, " %s ", PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.normal));
                append(sb, "%.2f\n", item.getGrossPriceTotalWithGlobalDiscount());

                for (OrderItem orderItem : item.getActiveSetMembers()) {
                    append(sb, "  * %s:\n%s", orderItem.getItemName(), PBLPrinterUtils.getItemDescription(context, orderItem, printer));
                }

            } else if (item.isSet() && item.isPrintItemsIndividually()) {
                for (OrderItem child : item.getSetMembersToIterate()) {
                    appendItem(sb, child);
                }
            } else {
                append(sb, " %s ", PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.normal));
                append(sb, "%.2f\n", item.getGrossPriceTotalWithGlobalDiscount());

                String description = PBLPrinterUtils.getItemDescription(context, item, printer);
                append(sb, "%s", description);
            }
        }
    }

    /**
     * A null date, or the asap type, prints the "fast" text. With a date, fixed uses the
     * predicted_at label and countdown uses the predicted_at_to label. A date with any other type
     * prints nothing.
     */
    private void appendPredictedTime(StringBuilder sb) {
        Date date = order.getPredictedAt();

        if (date != null) {
            if (order.getPredictionType() == PredictionType.fixed) {
                append(sb, " %s: %s\n", context.getString(R.string.printing_print_predicted_at),
                        AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(date));
            } else if (order.getPredictionType() == PredictionType.countdown) {
                append(sb, " %s: %s\n", context.getString(R.string.printing_print_predicted_at_to),
                        AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(date));
            } else if (order.getPredictionType() == PredictionType.asap) {
                sb.append(" ");
                sb.append(context.getString(R.string.printing_print_predicted_fast));
                sb.append("\n");
            }
        } else {
            sb.append(" ");
            sb.append(context.getString(R.string.printing_print_predicted_fast));
            sb.append("\n");
        }
    }

    public final void appendItems(StringBuilder sb) {
        for (OrderItem item : order.getOrderItems(true))
            appendItem(sb, item);
    }

    /**
     * The driver line needs both an assigned driver and a user found by that driver's id. The
     * transaction id is wrapped in bold, and the transaction id line always prints.
     */
    public final void appendOrderDetails(StringBuilder sb) {
        // driver
        if (order.hasDriver()) {
            User user = UserTableWelroRia.getUser(order.getDriver().getId());

            if (user != null) {
                append(sb, " %s: %s\n", context.getString(R.string.printing_print_epos_driver), user.getNameOrEmail());
            }
        }

        // id dokumentu
        String transactionIdToPrint = PBLPrinterUtils.getResetTransactionId(order, getPrinter());
        append(sb, " %s: %s%s%s\n", context.getString(R.string.printing_print_transaction_epos_id), WEIGHT_BOLD,
                transactionIdToPrint, WEIGHT_NORMAL);

        // source filters
        if (order.getSource() != null) {
            append(sb, " %s %s\n", context.getString(R.string.source_filters_group_title), PBLStringUtils.getSourceString(order.getSource(), context));
        }

        // notatka
        if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
            append(sb, " %s\n", order.getOrderNote().getFormatedTextToPrint());
        }

        append(sb, "\n");
    }

    /**
     * Casts the application context, so the cast throws ClassCastException if the application is
     * not a POSlibApp.
     */
    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }

    /**
     * The whole block is printed bold. The first match decides the payment line: online payment,
     * loyalty card, payment type string, then requested method. If none match there is no payment
     * line, but the total with the location currency is always printed.
     */
    public final void appendPayment(StringBuilder sb) {
        append(sb, WEIGHT_BOLD);
        String paymentType = PBLStringUtils.getPaymentTypeString(order);

        if (order.isPaidOnline()) {
            sb.append(context.getString(R.string.order_paid_online_info));
            sb.append("\n");
        } else if (order.isPaidByLoyaltyCard()) {
            sb.append(context.getString(R.string.order_paid_client_card_info));
            sb.append("\n");
        } else if (paymentType != null) {
            append(sb, "%s: %s\n", context.getString(R.string.printing_print_epos_payment_type), paymentType);
        } else if (order.getRequestedPaymentMethod() != null) {
            // The requested method is refreshed before its short name is read.
            order.getRequestedPaymentMethod().refresh();
            append(sb, "%s: %s\n", context.getString(R.string.recommended_payment_type_title), order.getRequestedPaymentMethod().getShortName());
        }

        append(sb, "%s: %.2f %s\n", context.getString(R.string.printing_print_epos_to_pay), order.getGrossPriceTotal(), getApp().getLocationCurrency());
        append(sb, WEIGHT_NORMAL);
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        // ESC @ - printer initialization
        sb.append("\u001b@");
        appendTargetHeader(sb);
        appendPredictedTime(sb);
        appendOrderDetails(sb);
        appendClientInfo(sb);
        appendLocationInfo(sb);
        // The same light separator goes before and after the item list, so the items are boxed off
        // from the client data and the payment.
        String separator = EPosAbstractCommand.SEPARATOR_LIGHT;
        append(sb, separator);
        appendItems(sb);
        append(sb, separator);
        appendPayment(sb);

        return sanitize(sb.toString());
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves every field and message unset, because initMessage is not called here.
     */
    public EPosDeliveryNotificationCommand() {}

}
