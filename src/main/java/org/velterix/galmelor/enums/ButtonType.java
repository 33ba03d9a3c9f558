/*
 * Maps each order-related button type to its gray and normal icons, its label resource and the
 * view it shows, and keeps the user's button order in preferences. getView builds an icon view or
 * inflates a dedicated layout for each type. Two text methods read the current Order: one puts the
 * lowercased button label in front of the detail, the other returns the detail alone.
 * loadSortedButtonTypes merges the saved list of constant names with the declaration order,
 * moveButtonTypesAbove reorders that merged list, and saveSortedButtonTypes writes it back, so
 * each move starts from the stored order.
 */
package org.velterix.galmelor.enums;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

/**
 * Declaration order is the default button order in loadSortedButtonTypes, and the saved order is
 * stored by name(). Renaming a constant therefore drops its saved position, and it falls back to
 * the end of the list.
 */
public enum ButtonType {
    master,
    client,
    table_number,
    takeout,
    delivery,
    progress_status,
    loyalty_card,
    loyalty_card_edit,
    kitchen_time,
    discounts,
    booking,
    split,
    note,
    long_term,
    connection,
    max_price,
    invoice,
    recommended_payment_type,
    catering,
    preorder,
    food_alert,
    emenu,
    group,
    corporate,
    terminal,
    car,
    pager,
    drawer,
    guest_no;

    /**
     * Returns the gray drawable for a type. master has no gray icon, so it falls to -1. Callers
     * must check for -1 before using the value as a resource id.
     */
    public static int getGrayIconId(ButtonType type) {
        switch (type) {
            case client:
                return R.drawable.button_custom_gray_client;
            case table_number:
                return R.drawable.button_custom_gray_table;
            case takeout:
                return R.drawable.button_custom_gray_takeout;
            case delivery:
                return R.drawable.button_custom_gray_delivery;
            case progress_status:
                return R.drawable.button_custom_gray_progress_status;
            case loyalty_card:
                return R.drawable.button_custom_gray_loyalty_card;
            case loyalty_card_edit:
                return R.drawable.button_custom_gray_loyalty_card;
            case kitchen_time:
                return R.drawable.button_time_gray;
            case discounts:
                return R.drawable.button_custom_gray_discounts;
            case booking:
                return R.drawable.button_custom_gray_booking;
            case split:
                return R.drawable.button_custom_gray_split;
            case note:
                return R.drawable.button_custom_gray_note;
            case long_term:
                return R.drawable.button_custom_gray_long_term;
            case connection:
                return R.drawable.icon_connection;
            case max_price:
                return R.drawable.button_custom_gray_max_price;
            case invoice:
                return R.drawable.button_custom_gray_invoice;
            case recommended_payment_type:
                return R.drawable.button_custom_gray_requested_payment;
            case catering:
                return R.drawable.button_custom_gray_catering;
            case preorder:
                return R.drawable.button_custom_gray_preorder;
            case food_alert:
                return R.drawable.button_custom_food_alert_gray;
            case emenu:
                return R.drawable.button_custom_emenu_gray;
            case group:
                return R.drawable.collective_gray;
            case corporate:
                return R.drawable.button_custom_corporate_gray;
            case terminal:
                return R.drawable.pay_card_terminal_gray;
            case car:
                return R.drawable.button_custom_gray_car;
            case pager:
                return R.drawable.button_custom_gray_pager;
            case drawer:
                return R.drawable.button_drawer_gray;
            case guest_no:
                return R.drawable.guests_count_gray;
            default:
                break;
        }

        // Sentinel for a type without a gray icon; of the constants only master reaches this
        // return.
        return -1;
    }

    /**
     * Returns the normal icon drawable. getView uses it for the icon-only buttons. Loyalty card
     * read and edit share one icon here, as they do in getGrayIconId. A null type throws
     * NullPointerException at the switch instead of returning -1.
     */
    public static int getIconId(ButtonType type) {
        switch (type) {
            case master:
                return R.drawable.button_custom_master;
            case client:
                return R.drawable.button_custom_client;
            case table_number:
                return R.drawable.button_custom_table;
            case takeout:
                return R.drawable.button_custom_takeout;
            case delivery:
                return R.drawable.button_custom_delivery;
            case progress_status:
                return R.drawable.button_custom_progress_status;
            case loyalty_card:
                return R.drawable.button_custom_loyaty_card;
            case loyalty_card_edit:
                return R.drawable.button_custom_loyaty_card;
            case kitchen_time:
                return R.drawable.button_time_white;
            case discounts:
                return R.drawable.button_custom_discounts;
            case booking:
                return R.drawable.button_custom_booking;
            case split:
                return R.drawable.button_custom_split;
            case note:
                return R.drawable.button_custom_note;
            case long_term:
                return R.drawable.button_custom_long_term;
            case connection:
                return R.drawable.icon_connection;
            case max_price:
                return R.drawable.button_custom_max_price;
            case invoice:
                return R.drawable.button_custom_invoice;
            case recommended_payment_type:
                return R.drawable.button_custom_requested_payment;
            case catering:
                return R.drawable.button_custom_catering;
            case preorder:
                return R.drawable.button_custom_preorder;
            case food_alert:
                return R.drawable.button_food_alert_white;
            case emenu:
                return R.drawable.button_custom_emenu;
            case group:
                return R.drawable.collective_white;
            case corporate:
                return R.drawable.button_custom_corporate;
            case terminal:
                return R.drawable.pay_card_terminal_white;
            case car:
                return R.drawable.button_custom_car;
            case pager:
                return R.drawable.pager_white;
            case drawer:
                return R.drawable.button_drawer_white;
            case guest_no:
                return R.drawable.guest_count_white_shadow;
            default:
                break;
        }

        return -1;
    }

    /**
     * Reads the stored order again on every call, because it goes through loadSortedButtonTypes.
     * Callers get a fresh mutable list each time, not a cached one.
     */
    public static List<ButtonType> getSortedButtonTypes() {
        return ButtonType.loadSortedButtonTypes();
    }

    /**
     * Returns the label string resource for a type. booking and connection share the booking
     * label. long_term is handled only by the default branch, so this method never returns -1.
     */
    public static int getString(ButtonType type) {
        switch (type) {
            case master:
                return R.string.customizable_button_master;
            case client:
                return R.string.customizable_button_client;
            case table_number:
                return R.string.customizable_button_table_number;
            case takeout:
                return R.string.customizable_button_takeout;
            case delivery:
                return R.string.customizable_button_delivery;
            case progress_status:
                return R.string.customizable_button_progress_status;
            case loyalty_card:
                return R.string.customizable_button_loyalty_card_read;
            case loyalty_card_edit:
                return R.string.customizable_button_loyalty_card_edit;
            case kitchen_time:
                return R.string.customizable_button_kitchen_time;
            case discounts:
                return R.string.customizable_button_discounts;
            case max_price:
                return R.string.customizable_button_max_price;
            case invoice:
                return R.string.customizable_button_invoice;
            case recommended_payment_type:
                return R.string.customizable_button_recommended_payment_type;
            case catering:
                return R.string.customizable_button_catering;
            case booking:
            case connection:
                return R.string.customizable_button_booking;
            case split:
                return R.string.customizable_button_split;
            case note:
                return R.string.customizable_button_note;
            case preorder:
                return R.string.customizable_button_pre_order;
            case food_alert:
                return R.string.food_alert;
            case emenu:
                return R.string.customizable_button_emenu;
            case group:
                return R.string.customizable_button_group;
            case corporate:
                return R.string.corporate;
            case terminal:
                return R.string.terminal_pay_card;
            case car:
                return R.string.customizable_button_car;
            case pager:
                return R.string.customizable_button_pager;
            case drawer:
                return R.string.report_cash_drawer_open;
            case guest_no:
                return R.string.guest_count_label;
            // long_term has no explicit case and takes its label from this default branch.
            default:
                return R.string.customizable_button_long_term;
        }
    }

    /**
     * Resolves the label and lowercases only its first character with the default locale, so a
     * label such as "Table number" becomes "table number". This lowercased form is the prefix used
     * by getTextForSelecetedButton.
     */
    public static String getText(ButtonType type, Context context) {
        int textId = ButtonType.getString(type);
        if (textId == -1) return "";

        String text = context.getString(textId);
        // charAt(0) needs a non-empty resource string; an empty label would throw
        // StringIndexOutOfBoundsException here.
        return Character.toString(text.charAt(0)).toLowerCase() + text.substring(1);
    }

    /**
     * Builds the button caption as the lowercased label, then ": " and a detail from the order
     * when that detail is present. Types without a case here, such as master, takeout or split,
     * return the bare label.
     */
    public static String getTextForSelecetedButton(Activity activity, ButtonType type, Order order) {
        StringBuilder text = new StringBuilder(ButtonType.getText(type, activity));

        switch (type) {
            case client:
                if ((order.getOrderClient() != null) && (order.getOrderClient().getName() != null) && !order.getOrderClient().getName().isEmpty()) {
                    text.append(": ").append(order.getOrderClient().getName());
                }
                break;
            case loyalty_card:
                // isLoyaltyCard is the only check before the client and its card are read, so the
                // card number is shown whenever that flag is set.
                if (order.isLoyaltyCard()) {
                    text.append(": ").append(order.getOrderClient().getCard().getNumberTrimmedToDisplay());
                }
                break;
            // Table room and number come from the table's own room. A room code "A" and table 5
            // give "<label>: A - 5", and a null or empty code gives "<label>: 5".
            case table_number:
                if ((order.getTable() != null) && (order.getTable().getRoom() != null)) {
                    text.append(": ");
                    if ((order.getTable().getRoom().getCode() != null) && !order.getTable().getRoom().getCode().isEmpty()) {
                        text.append(order.getTable().getRoom().getCode()).append(" - ").append(order.getTable().getNumber());
                    } else {
                        text.append(order.getTable().getNumber());
                    }
                }
                break;
            case discounts:
                List<AppliedDiscount> discounts = order.getActiveDiscounts();
                // Only the first active discount is shown, formatted from its calculation base,
                // percent and amount.
                if (!discounts.isEmpty())
                    text.append(": ").append(PBLStringUtils.getDiscountValueText(discounts.get(0).getCalculationsBase(), discounts.get(0).getPercent(), discounts.get(0).getAmount()));
                break;
            case delivery:
                if ((order.getOrderRecipient() != null) && order.getOrderRecipient().hasFullStreet()) {
                    text.append(": ").append(order.getOrderRecipient().getFullStreet());
                }
                break;
            case booking:
                if ((order.getReservation() != null) && (order.getReservation().getClientName() != null) && !order.getReservation().getClientName().isEmpty()) {
                    text.append(": ").append(order.getReservation().getClientName());
                }
                break;
            case max_price:
                // Null or zero counts as no maximum price. The value is cut to a whole number by
                // longValue, so 12.9 is shown as "12".
                if ((order.getMaxPrice() != null) && (order.getMaxPrice().doubleValue() != 0.0)) {
                    text.append(": ").append(Long.toString(order.getMaxPrice().longValue()));
                }
                break;
            case invoice:
                if ((order.getOrderInvoice() != null) && (order.getOrderInvoice().getName() != null) && !order.getOrderInvoice().getName().isEmpty()) {
                    text.append(": ").append(order.getOrderInvoice().getName());
                }
                break;
            case car:
                if (order.hasOrderCar()) {
                    text.append(": ").append(order.getOrderClient().getCar());
                }
                break;
            case pager:
                // The pager number follows a colon with no space, unlike the other cases.
                if (order.hasPagerNo()) {
                    text.append(":").append(order.getPagerNo());
                }
                break;
            case guest_no:
                // Guest count is shown only when positive, so zero or negative counts leave just
                // the label.
                if (order.getGuestsNumber() > 0) {
                    text.append(": ").append(order.getGuestsNumber());
                }
                break;
        }

        return text.toString();
    }

    /**
     * Returns only the detail for a type, with no label, and an empty string when the order has no
     * detail. Unlike the labelled variant, progress_status resolves its text from the order's
     * progress status.
     */
    public static String getTextForSelecetedButtonForTM(Activity activity, ButtonType type, Order order) {
        StringBuilder text = new StringBuilder();

        switch (type) {
            case client:
                if ((order.getOrderClient() != null) && (order.getOrderClient().getName() != null) && !order.getOrderClient().getName().isEmpty()) {
                    text.append(order.getOrderClient().getName());
                }
                break;
            case loyalty_card:
                if (order.isLoyaltyCard()) {
                    text.append(order.getOrderClient().getCard().getNumberTrimmedToDisplay());
                }
                break;
            case table_number:
                // Reads the room from order.getRoom() rather than from the table, but still
                // requires a table to be set before anything is shown.
                if ((order.getTable() != null) && (order.getRoom() != null)) {
                    if ((order.getRoom().getCode() != null) && !order.getRoom().getCode().isEmpty()) {
                        text.append(order.getRoom().getCode()).append(" - ").append(order.getTable().getNumber());
                    } else {
                        text.append(order.getTable().getNumber());
                    }
                }
                break;
            case discounts:
                List<AppliedDiscount> discounts = order.getActiveDiscounts();
                if (!discounts.isEmpty())
                    text.append(PBLStringUtils.getDiscountValueText(discounts.get(0).getCalculationsBase(), discounts.get(0).getPercent(), discounts.get(0).getAmount()));
                break;
            case delivery:
                if ((order.getOrderRecipient() != null) && order.getOrderRecipient().hasFullStreet()) {
                    text.append(order.getOrderRecipient().getFullStreet());
                }
                break;
            case booking:
                if ((order.getReservation() != null) && (order.getReservation().getClientName() != null) && !order.getReservation().getClientName().isEmpty()) {
                    text.append(order.getReservation().getClientName());
                }
                break;
            case max_price:
                if ((order.getMaxPrice() != null) && (order.getMaxPrice().doubleValue() != 0.0)) {
                    // The value is appended as a long, so fractions are dropped the same way as in
                    // the labelled variant.
                    text.append(order.getMaxPrice().longValue());
                }
                break;
            case invoice:
                if ((order.getOrderInvoice() != null) && (order.getOrderInvoice().getName() != null) && !order.getOrderInvoice().getName().isEmpty()) {
                    text.append(order.getOrderInvoice().getName());
                }
                break;
            case car:
                if (order.hasOrderCar()) {
                    text.append(order.getOrderClient().getCar());
                }
                break;
            case pager:
                if (order.hasPagerNo()) {
                    text.append(order.getPagerNo());
                }
                break;
            // This case keeps the ": " separator in front of the count, unlike the other cases
            // here.
            case guest_no:
                if (order.getGuestsNumber() > 0) {
                    text.append(": ").append(order.getGuestsNumber());
                }
                break;
            case progress_status:
                // PBLStringUtils supplies the string resource id for the status, and the activity
                // resolves it to text.
                text.append(activity.getString(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus())));
                break;
        }
        return text.toString();
    }

    /**
     * Creates the view for a button. Icon-only types get an ImageView with their normal icon.
     * Types that show live order data inflate their own layout. Each inflate passes attachToRoot
     * false, so the caller must add the returned view to parent itself.
     */
    public static View getView(ButtonType type, ViewGroup parent, GalmelorApplication application) {
        switch (type) {
            case master:
            case client:
            case takeout:
            case delivery:
            case booking:
            case split:
            case note:
            case long_term:
            case invoice:
            case recommended_payment_type:
            case catering:
            case preorder:
            case food_alert:
            case emenu:
            case group:
            case corporate:
            case terminal:
            case car:
            case pager:
            case drawer:
            case guest_no:
                // Every type listed above shares the plain icon layout and differs only in the
                // drawable from getIconId.
                return createIconView(getIconId(type), parent, application);
            case table_number:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_table, parent, false);
            case progress_status:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_progress_status, parent, false);
            case loyalty_card:
            case loyalty_card_edit:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_loyalty_card, parent, false);
            case kitchen_time:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_kitchen_time, parent, false);
            case discounts:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_discount, parent, false);
            case max_price:
                return LayoutInflater.from(application).inflate(R.layout.custom_button_max_price, parent, false);
            // The connection icon is not fixed: ConnectionState derives it from the application's
            // last sync, so calling getView again refreshes it.
            case connection:
                return createIconView(ConnectionState.getConnectionState(application.getLastSync()).getConnectionIcon(), parent, application);
            // Fallback that shows the raw constant name as text. Each constant has a case above,
            // so only a new constant without a case would reach it.
            default:
                TextView textView = (TextView) LayoutInflater.from(application).inflate(R.layout.custom_button_simple, parent, false);
                textView.setText(type.name());
                return textView;
        }
    }

    /**
     * Inflates the shared icon layout, whose root must be an ImageView for this cast to succeed.
     * parent supplies only layout parameters here, because the view is not attached.
     */
    public static ImageView createIconView(int iconId, ViewGroup parent, Context context) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.custom_button_icon, parent, false);
        imageView.setImageResource(iconId);
        return imageView;
    }

    /**
     * Builds the button order from preferences. Saved names that still match a constant come
     * first, in saved order, and constants missing from the saved list follow in declaration
     * order. For example, saved [note, master, old] gives note, master, then client, table_number
     * and the rest; "old" is dropped because no constant has that name.
     */
    public static List<ButtonType> loadSortedButtonTypes() {
        // All constant names in declaration order; these are both the default passed to
        // preferences and the filter for saved names.
        List<String> stringButtonTypes = new LinkedList<String>();
        for (ButtonType type : ButtonType.values()) {
            stringButtonTypes.add(type.name());
        }

        List<ButtonType> sortedButtons = new LinkedList<ButtonType>();
        try {
            // The full default list is handed to PBLPreferencesUtils, which returns the stored
            // sequence of names.
            List<String> buttonTypesNames = PBLPreferencesUtils.getSortedButtonTypes(stringButtonTypes);
            for (String name : buttonTypesNames) {
                // Filters out stored names that no longer match a constant, so valueOf cannot
                // throw for them here.
                if (stringButtonTypes.contains(name)) {
                    sortedButtons.add(ButtonType.valueOf(name));
                }
            }
            // Appends constants added since the order was saved, so every constant appears in the
            // result.
            for (String name : stringButtonTypes) {
                if (!buttonTypesNames.contains(name)) {
                    sortedButtons.add(ButtonType.valueOf(name));
                }
            }
        } catch (Exception ex) {
            // If reading preferences fails, the error is logged and the plain declaration order is
            // used instead.
            Log.e(ButtonType.class.getSimpleName(), ex.toString(), ex);
            for (String name : stringButtonTypes) {
                sortedButtons.add(ButtonType.valueOf(name));
            }
        }
        return sortedButtons;
    }

    /**
     * Moves typeToMove into the position the second type held and saves the whole order. For
     * example, in [a, b, c, d], moving d above b finds b at index 1, removes d to give [a, b, c],
     * and inserts d at 1, giving [a, d, b, c]. If the second type is null, typeToMove goes to the
     * end; if typeToMove is null, nothing changes or is saved.
     */
    public static void moveButtonTypesAbove(ButtonType typeToMove, ButtonType none) {
        if (typeToMove != null) {
            List<ButtonType> sortedButtonType = getSortedButtonTypes();
            if (none != null) {
                // The index is taken before typeToMove is removed, so it refers to the list as it
                // was before the move.
                int indexOfButton = sortedButtonType.indexOf(none);
                sortedButtonType.remove(typeToMove);
                sortedButtonType.add(indexOfButton, typeToMove);
            } else {
                // With no target, remove then add places the type last.
                sortedButtonType.remove(typeToMove);
                sortedButtonType.add(typeToMove);
            }
            // The full list is written back, so any constants the merge appended are stored from
            // now on.
            ButtonType.saveSortedButtonTypes(sortedButtonType);
        }
    }

    /**
     * Stores the order as constant names. A write failure is only logged, so the call returns
     * normally and the previous stored order stays in effect.
     */
    public static void saveSortedButtonTypes(List<ButtonType> sortedButtons) {
        List<String> stringButtonTypes = new LinkedList<String>();
        for (ButtonType buttonType : sortedButtons) {
            stringButtonTypes.add(buttonType.name());
        }
        try {
            // Names are what loadSortedButtonTypes matches against, which ties the stored data to
            // the constant names.
            PBLPreferencesUtils.putSortedButtonTypes(stringButtonTypes);
        } catch (Exception ex) {
            Log.e(ButtonType.class.getSimpleName(), ex.toString(), ex);
        }
    }
}
