/*
 * Builds the ESC/POS text for a slip announcing an online cart, using the delivery print type.
 * initMessage, called from the full constructor, writes the sections in a fixed order: print
 * target, predicted time, cart details, delivery or buyer, location, a light separator, the active
 * items, another separator and payment. Every section reads the shared cart, location and context
 * fields, so all three must be set before construction finishes. The no-argument constructor
 * builds no message. Bold and alignment codes are switched on and back off inside each section, so
 * the next one starts in the normal style.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Prints a notification about an online cart: target, time, details, delivery, items and payment.
 */
public class EPosCartNotificationCommand extends EPosAbstractCommand {
    /**
     * Source of localized strings and, through getApp, of the location currency.
     */
    public Context context;
    public Cart cart;
    public Location location;

    public EPosCartNotificationCommand(Cart cart, Printer printer, Location location, Context context) {
        super(printer, OrderPrintType.delivery);
        this.location = location;
        this.cart = cart;
        this.context = context;
        this.message = initMessage();
    }

    public EPosCartNotificationCommand() {
        super();
    }

    /**
     * Walks only the cart's parent items. appendItem skips inactive ones, so a cart whose items
     * are all inactive prints an empty block between the two separators.
     */
    public final void appendCartItems(StringBuilder result) {
        for (CartItem cartItem : cart.getCartItemParents()) {
            appendItem(result, cartItem);
        }
    }

    public final void appendCartDetails(StringBuilder result) {
        if (cart.getCartNo() != null) {
            String idCartDesc = context.getString(R.string.printing_print_transaction_cart_id);
            // Unlike the confirmation slip, the number is not zero-padded: cart 1007 prints as 7.
            append(result, " %s: %s%s%s\n", idCartDesc, EPosAbstractCommand.WEIGHT_BOLD, String.valueOf(cart.getCartNo().intValue() % 1000), EPosAbstractCommand.WEIGHT_NORMAL);
        }

        if (cart.getSource() != null) {
            append(result, " %s %s\n", context.getString(R.string.source_filters_group_title), PBLStringUtils.getSourceString(cart.getSource(), context));
        }
        if (!TextUtils.isEmpty(cart.getNote())) {
            append(result, " %s\n", cart.getFormatedTextToNote());
        }

        // A count of one or less is left out, so only carts with several guests show it.
        if (cart.getGuestCount() > 1) {
            append(result, " %s\n", context.getString(R.string.guest_count, cart.getGuestCount()));
        }

        append(result, "\n");
    }

    public final void appendItem(StringBuilder result, CartItem cartItem) {
        if (cartItem.isActive()) {
            append(result, " %s ", cartItem.getItemNameWithSizeAndQuantity());
            // The line total includes discount and is printed with two decimals after the item
            // label, so 12.5 becomes 12.50.
            append(result, "%.2f\n", cartItem.getGrossPriceTotalWithDiscount());

            String modifiers = PBLPrinterUtils.getItemDescription(cartItem, false, context);
            // Modifier text goes on its own indented line only when the description is non-empty.
            if (modifiers.length() > 0) {
                append(result, "  %s\n", modifiers);
            }
        }
    }

    public final void appendPayment(StringBuilder result) {
        append(result, EPosAbstractCommand.WEIGHT_BOLD);
        // A cart ready to pay prints the paid-online message and skips the suggested payment type.
        // Otherwise the type is shown only if it is set. The amount line below is printed in
        // either case.
        if (cart.isCartReadyToPay()) {
            result.append(context.getString(R.string.order_paid_online_info));
            result.append("\n");
        } else if (cart.getPaymentType() != null) {
            append(result, " %s: %s\n", context.getString(R.string.recommended_payment_type_title), PBLStringUtils.getLocalizedPaymentType(cart.getPaymentType().name(), context));
        }
        // The currency comes from the application object, so context must belong to a POSlibApp.
        append(result, " %s: %.2f %s\n", context.getString(R.string.printing_print_epos_to_pay), cart.getGrossPriceTotalWithDiscount(), getApp().getLocationCurrency());
        append(result, EPosAbstractCommand.WEIGHT_NORMAL);
    }

    /**
     * Chooses one contact block: the delivery address if present, else the short address, else the
     * direct user. The direct user is used only when the cart did not come from emenu, postable or
     * poskiosk and that user has a name or email. With none of these, nothing is printed.
     */
    public final void appendDelivery(StringBuilder result) {
        if (cart.getDeliveryAddress() != null) {
            append(result, " %s:\n", context.getString(R.string.printing_print_epos_delivery_to));
            // When the name is empty, a fallback line built from the client's other data is
            // printed instead, with the empty-data string as its default.
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedName())) {
                append(result, " %s\n", cart.getDeliveryAddress().getSanitizedName());
            } else {
                CartClient deliveryAddress = cart.getDeliveryAddress();
                append(result, " %s\n", deliveryAddress.getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(context, context.getString(R.string.clients_data_empty)));
            }
            if (cart.getDeliveryAddress().hasSanitizedAddress()) {
                append(result, " %s\n", cart.getDeliveryAddress().getSanitizedAddress());
                // The post code is printed only together with a city. A post code alone is
                // dropped, and a city alone gets its own line.
                if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    append(result, " %s %s\n", cart.getDeliveryAddress().getSanitizedPostCode(), cart.getDeliveryAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    append(result, " %s\n", cart.getDeliveryAddress().getSanitizedCity());
                }
            }
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone())) {
                append(result, " %s %s\n", context.getString(R.string.printing_print_epos_phone), cart.getDeliveryAddress().getSanitizedPhone());
            }
            append(result, "\n");
        } else if (cart.getShortAddress() != null) {
            append(result, " %s:\n", context.getString(R.string.printing_print_epos_delivery_to));
            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedName())) {
                append(result, " %s\n", cart.getShortAddress().getSanitizedName());
            } else {
                CartClient shortAddress = cart.getShortAddress();
                append(result, " %s\n", shortAddress.getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(context, context.getString(R.string.clients_data_empty)));
            }
            if (cart.getShortAddress().hasSanitizedAddress()) {
                append(result, " %s\n", cart.getShortAddress().getSanitizedAddress());
                if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    append(result, " %s %s\n", cart.getShortAddress().getSanitizedPostCode(), cart.getShortAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    append(result, " %s\n", cart.getShortAddress().getSanitizedCity());
                }
            }
            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone())) {
                append(result, " %s %s\n", context.getString(R.string.printing_print_epos_phone), cart.getShortAddress().getSanitizedPhone());
            }
            append(result, "\n");
        } else if (cart.getSource() != PushableAbstractBean.Source.emenu
                && cart.getSource() != PushableAbstractBean.Source.postable
                && cart.getSource() != PushableAbstractBean.Source.poskiosk
                && cart.getDirectUser() != null && !TextUtils.isEmpty(cart.getDirectUser().getSanitizedFullNameOrEmail())) {
            append(result, " %s:\n", context.getString(R.string.printing_print_epos_buyer));
            append(result, " %s\n", cart.getDirectUser().getSanitizedFullNameOrEmail());
            if (!TextUtils.isEmpty(cart.getDirectUser().getSanitizedPhone())) {
                append(result, " %s %s\n", context.getString(R.string.printing_print_epos_phone), cart.getDirectUser().getSanitizedPhone());
            }
            append(result, "\n");
        }
    }

    public POSlibApp getApp() {
        // Casts the application context, which throws ClassCastException if the application is not
        // a POSlibApp.
        return (POSlibApp) this.context.getApplicationContext();
    }

    /**
     * Centred bold header of two dash-framed lines: the online-order caption and the cart's print
     * target text. Style resets to normal and left alignment at the end.
     */
    public final void appendPrintTarget(StringBuilder result) {
        result.append(EPosAbstractCommand.ALIGN_CENTER);
        result.append(EPosAbstractCommand.WEIGHT_BOLD);
        result.append("- ");
        result.append(context.getString(R.string.cart_online_print));
        result.append(" -\n");
        result.append("- ");
        result.append(cart.getTargetToPrint().getPrintingTargetString(context));
        result.append(" -\n");
        result.append("\n");
        result.append(EPosAbstractCommand.WEIGHT_NORMAL);
        result.append(EPosAbstractCommand.ALIGN_LEFT);
    }

    public final void appendLocation(StringBuilder result) {
        // The location name is always printed. The phone line appears only when the phone is
        // non-empty.
        append(result, " %s\n", this.location.getName());
        if (!TextUtils.isEmpty(this.location.getPhone())) {
            append(result, " %s %s\n", context.getString(R.string.phone_number), this.location.getPhone());
        }
        result.append("\n");
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        // Initialize printing
        sb.append("\u001b@");

        appendPrintTarget(sb);
        appendPredictedTime(sb);
        appendCartDetails(sb);
        appendDelivery(sb);
        appendLocation(sb);
        append(sb, EPosAbstractCommand.SEPARATOR_LIGHT);
        appendCartItems(sb);
        append(sb, EPosAbstractCommand.SEPARATOR_LIGHT);
        appendPayment(sb);
        return sanitize(sb.toString());
    }

    /**
     * Prints the requested time only when it lies more than 15 minutes from now. A cart requested
     * 30 minutes ahead shows that time. One requested 10 minutes ahead, one in the past, or one
     * with no requested time gets the fast-delivery text.
     */
    public final void appendPredictedTime(StringBuilder result) {
        Date deliveryDate = this.cart.getRequestedAt();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 15);
        if (deliveryDate != null && deliveryDate.after(calendar.getTime())) {
            append(result, " %s: %s\n", context.getString(R.string.printing_print_predicted_at), AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(deliveryDate));
        } else {
            result.append(" ")
                    .append(context.getString(R.string.printing_print_predicted_fast))
                    .append("\n");
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
    }
}
