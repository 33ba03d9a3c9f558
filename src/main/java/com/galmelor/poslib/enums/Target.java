/*
 * Order targets such as table, delivery or takeaway, each with a fixed index and several lookups:
 * a localized printing label and three drawable ids for the disabled, small enabled and history
 * icons. The lookups are independent switches over this, and each covers a different subset of the
 * constants, so each falls back in its own way for the rest. The icon methods return resource ids,
 * not images, and getTargetIconEnabledSmall can return 0.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

public enum Target {
    without_table(0),
    retail(1),
    takeout(2),
    table(3),
    delivery(4),
    long_term(5),
    catering(6),
    preorder(7),
    reservation(8),
    in_restaurant(9),
    takeaway(10);


    /**
     * Explicit from 0 to 10 in declaration order, and fixed for each constant.
     */
    public final int index;

    Target(int index) {
        this.index = index;
    }

    /**
     * Returns a new array of all eleven constants in declaration order.
     */
    static public Target[] getAll() {
        return new Target[]{
                without_table,
                retail,
                takeout,
                table,
                delivery,
                long_term,
                catering,
                preorder,
                reservation,
                in_restaurant,
                takeaway,
        };
    }

    /**
     * Maps each target to one of five printing strings: retail, delivery, catering, preorder and
     * takeaway. table shares the preorder text. long_term, reservation, in_restaurant and takeaway
     * all use the delivery text, while takeout uses the takeaway text.
     */
    public String getPrintingTargetString(Context context) {
        switch (this) {
            case retail:
                return context.getString(R.string.printing_print_epos_retail);
            case table:
                return context.getString(R.string.printing_print_epos_preorder);
            case delivery:
                return context.getString(R.string.printing_print_epos_delivery);
            case long_term:
                return context.getString(R.string.printing_print_epos_delivery);
            case reservation:
                return context.getString(R.string.printing_print_epos_delivery);
            case in_restaurant:
                return context.getString(R.string.printing_print_epos_delivery);
            case catering:
                return context.getString(R.string.printing_print_epos_catering);
            case preorder:
                return context.getString(R.string.printing_print_epos_preorder);
            case takeout:
                return context.getString(R.string.printing_print_epos_takeaway);
            case takeaway:
                return context.getString(R.string.printing_print_epos_delivery);
        }

        // Reached only by without_table, the one constant without a case, which prints with the
        // preorder text.
        return context.getString(R.string.printing_print_epos_preorder);
    }

    /**
     * Returns the drawable for the disabled icon. retail, in_restaurant and takeaway have no case
     * here, so, like without_table, they get the without-table icon.
     */
    public int getTargetIconDisabled() {
        switch (this) {
            case without_table:
                return R.drawable.target_without_table_disabled;
            case table:
                return R.drawable.target_table_disabled;
            case reservation:
                return R.drawable.target_reservation_disabled;
            case takeout:
                return R.drawable.target_takeout_disabled;
            case delivery:
                return R.drawable.target_delivery_disabled;
            case catering:
                return R.drawable.target_catering_disabled;
            case preorder:
                return R.drawable.target_preorder_disabled;
            case long_term:
                return R.drawable.target_long_term_disabled;
            default:
                return R.drawable.target_without_table_disabled;
        }
    }

    /**
     * Returns 0, which is not a valid resource id, for without_table and for retail, in_restaurant
     * and takeaway, which fall out of the switch; callers must check for 0 before using the result
     * as a drawable. reservation, takeout, delivery and long_term reuse their regular enabled
     * icons, and only table, catering and preorder have small variants.
     */
    public int getTargetIconEnabledSmall() {
        switch (this) {
            case without_table:
                return 0;
            case table:
                return R.drawable.target_table_enabled_small;
            case reservation:
                return R.drawable.target_reservation_enabled;
            case takeout:
                return R.drawable.target_takeout_enabled;
            case delivery:
                return R.drawable.target_delivery_enabled;
            case catering:
                return R.drawable.target_catering_enabled_small;
            case preorder:
                return R.drawable.target_preorder_enabled_small;
            case long_term:
                return R.drawable.target_long_term_enabled;
        }
        return 0;
    }

    /**
     * Returns the history icon. takeout uses the delivery history icon, and delivery uses its
     * enabled target icon. without_table, retail, in_restaurant and takeaway fall to the default
     * notable icon.
     */
    public int getTargetIconHistory() {
        switch (this) {
            case table:
                return R.drawable.history_order_details_table;
            case reservation:
                return R.drawable.history_order_details_reservation;
            case takeout:
                return R.drawable.history_order_details_delivery;
            case delivery:
                return R.drawable.target_delivery_enabled;
            case catering:
                return R.drawable.history_order_details_catering;
            case preorder:
                return R.drawable.history_order_details_preorder;
            case long_term:
                return R.drawable.history_order_details_long_term;
            default:
                return R.drawable.history_order_details_notable;
        }
    }
}
