/*
 * Maps each payment-screen option to its drawable and string resources and to the view used as its
 * button. getIconId, getGrayIconId and getString each pick a resource id with a switch over the
 * constants. getTextForSelecetedButton starts from the getString label and adds a detail taken
 * from the activity's current order. getView builds either an icon button (through getIconId and
 * createIconView) or a plain text button. Each switch has a case for every one of the twelve
 * constants, so none of them reaches a -1 fallback.
 */
package org.velterix.galmelor.enums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public enum PaymentOption {
    client, delivery, loyalty_card, discounts, invoice, trial_receipt, payment_type,
    deposit, invoice_copy, deposit_copy, settle_deposit, corporate;

    /**
     * Returns the gray icon for an option. deposit and settle_deposit share one drawable, and
     * invoice_copy and deposit_copy share the copy drawable. Switching on a null argument throws
     * NullPointerException.
     */
    public static int getGrayIconId(PaymentOption buttonEnum) {
        switch (buttonEnum) {

            case client:
                return R.drawable.button_custom_gray_client;

            case delivery:
                return R.drawable.button_custom_gray_delivery;

            case loyalty_card:
                return R.drawable.button_custom_gray_loyalty_card;

            case discounts:
                return R.drawable.button_custom_gray_discounts;

            case invoice:
                return R.drawable.button_custom_gray_invoice;

            case trial_receipt:
                return R.drawable.button_custom_gray_trial_print;

            case payment_type:
                return R.drawable.button_custom_gray_requested_payment;

            case deposit:
            case settle_deposit:
                return R.drawable.button_custom_gray_deposit;

            case invoice_copy:
            case deposit_copy:
                return R.drawable.button_custom_gray_copy;

            case corporate:
                return R.drawable.button_custom_corporate_gray;
            default:
                break;
        }

        return -1;
    }

    /**
     * Colored counterpart of getGrayIconId, with the same pairs of options sharing a drawable.
     * getView uses this for its icon buttons.
     */
    public static int getIconId(PaymentOption buttonEnum) {
        switch (buttonEnum) {

            case client:
                return R.drawable.button_custom_client;

            case delivery:
                return R.drawable.button_custom_delivery;

            case loyalty_card:
                return R.drawable.button_custom_loyaty_card;

            case discounts:
                return R.drawable.button_custom_discounts;

            case invoice:
                return R.drawable.button_custom_invoice;

            case trial_receipt:
                return R.drawable.button_custom_trial_print;

            case payment_type:
                return R.drawable.button_custom_requested_payment;

            case deposit:
            case settle_deposit:
                return R.drawable.button_custom_deposit;

            case invoice_copy:
            case deposit_copy:
                return R.drawable.button_custom_copy;

            case corporate:
                return R.drawable.button_custom_corporate_white;
            default:
                break;
        }

        return -1;
    }

    /**
     * Returns a string resource id. Unlike the icons, every option has its own string, so deposit
     * and settle_deposit are labelled differently.
     */
    public static int getString(PaymentOption buttonEnum) {
        switch (buttonEnum) {

            case client:
                return R.string.customizable_button_client;

            case delivery:
                return R.string.customizable_button_delivery;

            case loyalty_card:
                return R.string.customizable_button_loyalty_card;

            case discounts:
                return R.string.customizable_button_discounts;

            case invoice:
                return R.string.customizable_button_invoice;

            case trial_receipt:
                return R.string.customizable_button_trial_receipt;

            case payment_type:
                return R.string.customizable_button_payment_type;

            case deposit:
                return R.string.customizable_button_deposite;

            case invoice_copy:
                return R.string.customizable_button_invoice_copy;

            case deposit_copy:
                return R.string.customizable_button_deposit_copy;

            case settle_deposit:
                return R.string.customizable_button_settle_deposite;

            case corporate:
                return R.string.corporate;
            default:
                break;
        }

        return -1;
    }

    /**
     * Appends ": " and a detail only when the current order holds one. For example, client with
     * client name "X" gives "<client label>: X", while an empty or null name gives the label
     * alone. Options without a case here, such as trial_receipt, always get the bare label.
     */
    public static String getTextForSelecetedButton(BistroActivity activity, PaymentOption buttonEnum) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(activity.getString(getString(buttonEnum)));

        switch (buttonEnum) {

            case client:
                if (activity.getCurrentOrder().getOrderClient() != null
                        && activity.getCurrentOrder().getOrderClient().getName() != null
                        && !activity.getCurrentOrder().getOrderClient().getName().isEmpty()) {
                    stringBuilder.append(": ");
                    stringBuilder.append(activity.getCurrentOrder().getOrderClient().getName());
                }
                break;

            case delivery:
                if (activity.getCurrentOrder().getOrderRecipient() != null && activity.getCurrentOrder().getOrderRecipient().hasFullStreet()) {
                    stringBuilder.append(": ");
                    stringBuilder.append(activity.getCurrentOrder().getOrderRecipient().getFullStreet());
                }
                break;

            // The card is read through getOrderClient() with no null check here, so this branch
            // depends on isLoyaltyCard() being true only when the order has a client with a card.
            case loyalty_card:
                if (activity.getCurrentOrder().isLoyaltyCard()) {
                    stringBuilder.append(": ");
                    stringBuilder.append(activity.getCurrentOrder().getOrderClient().getCard().getNumberTrimmedToDisplay());
                }
                break;

            case discounts:
                // Only the first active discount is shown, however many are active. The list is
                // used without a null check, so getActiveDiscounts must return a list, even if
                // empty.
                List<AppliedDiscount> discountList = activity.getCurrentOrder().getActiveDiscounts();
                if (!discountList.isEmpty()) {
                    stringBuilder.append(": ");
                    stringBuilder.append(PBLStringUtils.getDiscountValueText(
                            discountList.get(0).getCalculationsBase(),
                            discountList.get(0).getPercent(),
                            discountList.get(0).getAmount()));
                }
                break;

            case invoice:
                if (activity.getCurrentOrder().getOrderInvoice() != null && activity.getCurrentOrder().getOrderInvoice().getName() != null
                        && !activity.getCurrentOrder().getOrderInvoice().getName().isEmpty()) {
                    stringBuilder.append(": ");
                    stringBuilder.append(activity.getCurrentOrder().getOrderInvoice().getName());
                }
                break;

        }

        return stringBuilder.toString();
    }

    /**
     * client, delivery, loyalty_card, invoice and corporate get icon buttons. Every other option
     * gets a text button that shows the constant's name, e.g. "payment_type", not its localized
     * string.
     */
    public static View getView(PaymentOption button, ViewGroup parent, GalmelorApplication app) {
        View view;
        switch (button) {

            case client:
            case delivery:
            case loyalty_card:
            case invoice:
            case corporate:
                view = createIconView(PaymentOption.getIconId(button), parent, app);
                break;

            default:
                // attachToRoot is false, so the view takes its layout params from parent but the
                // caller must add it.
                TextView textView = (TextView) LayoutInflater.from(app)
                        .inflate(R.layout.custom_button_simple, parent, false);
                textView.setText(button.name());
                view = textView;
                break;

        }
        return view;
    }

    /**
     * Lists the constants in declaration order, the same order as values(), and returns a new
     * array on each call.
     */
    public static PaymentOption[] getAll() {
        return new PaymentOption[]{client, delivery, loyalty_card, discounts, invoice,
                trial_receipt, payment_type, deposit, invoice_copy, deposit_copy, settle_deposit,
                corporate};
    }

    /**
     * Inflates the icon button layout without attaching it to parent. The root of that layout must
     * be an ImageView, or the cast fails.
     */
    public static ImageView createIconView(int resourceId, ViewGroup parent, Context applicationContext) {
        ImageView imageView = (ImageView) LayoutInflater.from(applicationContext)
                .inflate(R.layout.custom_button_icon, parent, false);
        imageView.setImageResource(resourceId);
        return imageView;
    }
}
