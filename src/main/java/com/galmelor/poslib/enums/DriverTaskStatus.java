/*
 * Lists the statuses a driver task can take and gives each one a fixed integer code, a string
 * resource for its label and four alternative icon resources: gray, blue, white and canceled.
 * Callers pass the constant around, read or compare its numeric index, and ask it for resource IDs
 * when drawing it. Only toString(Context) touches Android runtime state, resolving the label
 * through the given Context. Every lookup is a plain switch over this, so results never depend on
 * the order of calls.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

/**
 * The index is set by hand rather than taken from ordinal(), so it stays fixed if constants are
 * reordered; at present it equals the declaration position, 0 through 15.
 */
public enum DriverTaskStatus {
    visited_without_sale(0),
    visited_absent(1),
    not_visited(2),
    suspended(3),
    sale(4),
    other(5),
    resignation(6),
    not_delivered(7),
    added_to_delivery(8),
    selected_driver(9),
    delivered(10),
    removed_driver(11),
    message_sent(12),
    email_sent(13),
    marked_on_the_way(14),
    payment_method_changed(15);

    /**
     * Public and final, so it can be read directly or through getIndex(); both give the same
     * value, for example 10 for delivered and 15 for payment_method_changed.
     */
    public final int index;

    DriverTaskStatus(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Builds a new array on each call, in declaration order, so a caller may change the result
     * without affecting other callers; it holds all 16 constants, the same set values() returns.
     */
    public static DriverTaskStatus[] all() {
        return new DriverTaskStatus[] {
                visited_without_sale,
                visited_absent,
                not_visited,
                suspended,
                sale,
                other,
                resignation,
                not_delivered,
                added_to_delivery,
                selected_driver,
                delivered,
                removed_driver,
                message_sent,
                email_sent,
                marked_on_the_way,
                payment_method_changed
        };
    }

    /**
     * Returns the string resource ID for this status's label. Every constant has its own case, so
     * the default branch is reached only by a constant added without a case, which would then show
     * the not_visited label.
     */
    public int getString() {
        switch (this) {
            case visited_without_sale:
                return R.string.driver_status_visited_without_sale;
            case visited_absent:
                return R.string.driver_status_visited_absent;
            case not_visited:
                return R.string.driver_status_not_visited;
            case suspended:
                return R.string.driver_status_suspended;
            case sale:
                return R.string.driver_status_sale;
            case other:
                return R.string.driver_status_other;
            case resignation:
                return R.string.driver_status_resignation;
            case not_delivered:
                return R.string.driver_status_not_delivered;
            case added_to_delivery:
                return R.string.driver_status_added_to_delivery;
            case selected_driver:
                return R.string.driver_status_selected_driver;
            case delivered:
                return R.string.driver_status_delivered;
            case removed_driver:
                return R.string.driver_status_removed_driver;
            case message_sent:
                return R.string.driver_status_message_sent;
            case email_sent:
                return R.string.driver_status_email_sent;
            case payment_method_changed:
                return R.string.driver_status_payment_method_changed;
            case marked_on_the_way:
                return R.string.driver_status_marked_on_the_way;
            default:
                return R.string.driver_status_not_visited;
        }
    }

    /**
     * Resolves the label from getString() through the given Context, so the text follows that
     * Context's resources and locale; calling it with a null Context throws before any lookup.
     */
    public String toString(Context context) {
        return context.getString(getString());
    }

    /**
     * Gray icon set. Statuses without icons of their own reuse another one: not_delivered takes
     * the not_visited icon, delivered takes the sale icon, removed_driver takes the resignation
     * icon, and added_to_delivery, selected_driver, message_sent, email_sent,
     * payment_method_changed and marked_on_the_way all take the other icon.
     */
    public int getDrawable() {
        switch (this) {
            case visited_without_sale:
                return R.drawable.driver_task_visited_without_sale_gray;
            case visited_absent:
                return R.drawable.driver_task_visited_absent_gray;
            case not_visited:
                return R.drawable.driver_task_not_visited_gray;
            case suspended:
                return R.drawable.driver_task_suspended_gray;
            case sale:
                return R.drawable.driver_task_sale_gray;
            case other:
                return R.drawable.driver_task_other_gray;
            // Resignation, and removed_driver below, return the red icon here instead of a gray
            // one; the blue and canceled sets do the same, so these two statuses look identical in
            // those three sets.
            case resignation:
                return R.drawable.driver_task_resignation_red;
            case not_delivered:
                return R.drawable.driver_task_not_visited_gray;
            case added_to_delivery:
                return R.drawable.driver_task_other_gray;
            case selected_driver:
                return R.drawable.driver_task_other_gray;
            case delivered:
                return R.drawable.driver_task_sale_gray;
            case removed_driver:
                return R.drawable.driver_task_resignation_red;
            case message_sent:
                return R.drawable.driver_task_other_gray;
            case email_sent:
                return R.drawable.driver_task_other_gray;
            case payment_method_changed:
                return R.drawable.driver_task_other_gray;
            case marked_on_the_way:
                return R.drawable.driver_task_other_gray;
            // Unreachable while every constant has a case; falls back to the not_visited icon.
            default:
                return R.drawable.driver_task_not_visited_gray;
        }
    }

    /**
     * Blue icon set, with the same sharing of icons between statuses as getDrawable(); only the
     * color variant of each resource changes, and resignation and removed_driver still return the
     * red icon.
     */
    public int getDrawableBlue() {
        switch (this) {
            case visited_without_sale:
                return R.drawable.driver_task_visited_without_sale_blue;
            case visited_absent:
                return R.drawable.driver_task_visited_absent_blue;
            case not_visited:
                return R.drawable.driver_task_not_visited_blue;
            case suspended:
                return R.drawable.driver_task_suspended_blue;
            case sale:
                return R.drawable.driver_task_sale_blue;
            case other:
                return R.drawable.driver_task_other_blue;
            case resignation:
                return R.drawable.driver_task_resignation_red;
            case not_delivered:
                return R.drawable.driver_task_not_visited_blue;
            case added_to_delivery:
                return R.drawable.driver_task_other_blue;
            case selected_driver:
                return R.drawable.driver_task_other_blue;
            case delivered:
                return R.drawable.driver_task_sale_blue;
            case removed_driver:
                return R.drawable.driver_task_resignation_red;
            case message_sent:
                return R.drawable.driver_task_other_blue;
            case email_sent:
                return R.drawable.driver_task_other_blue;
            case payment_method_changed:
                return R.drawable.driver_task_other_blue;
            case marked_on_the_way:
                return R.drawable.driver_task_other_blue;
            default:
                return R.drawable.driver_task_not_visited_blue;
        }
    }

    /**
     * White icon set; unlike the other three sets, resignation and removed_driver get a white
     * variant here, so every status returns a white resource.
     */
    public int getDrawableWhite() {
        switch (this) {
            case visited_without_sale:
                return R.drawable.driver_task_visited_without_sale_white;
            case visited_absent:
                return R.drawable.driver_task_visited_absent_white;
            case not_visited:
                return R.drawable.driver_task_not_visited_white;
            case suspended:
                return R.drawable.driver_task_suspended_white;
            case sale:
                return R.drawable.driver_task_sale_white;
            case other:
                return R.drawable.driver_task_other_white;
            case resignation:
                return R.drawable.driver_task_resignation_white;
            case not_delivered:
                return R.drawable.driver_task_not_visited_white;
            case added_to_delivery:
                return R.drawable.driver_task_other_white;
            case selected_driver:
                return R.drawable.driver_task_other_white;
            case delivered:
                return R.drawable.driver_task_sale_white;
            case removed_driver:
                return R.drawable.driver_task_resignation_white;
            case message_sent:
                return R.drawable.driver_task_other_white;
            case email_sent:
                return R.drawable.driver_task_other_white;
            case payment_method_changed:
                return R.drawable.driver_task_other_white;
            case marked_on_the_way:
                return R.drawable.driver_task_other_white;
            default:
                return R.drawable.driver_task_not_visited_white;
        }
    }

    /**
     * Canceled icon set. Most statuses map to a canceled variant of the icon getDrawable() uses,
     * but sale and delivered return the gray sale icon and resignation and removed_driver return
     * the red resignation icon, so those four look the same here as in the gray set.
     */
    public int getDrawableCanceled() {
        switch (this) {
            case visited_without_sale:
                return R.drawable.driver_task_visited_without_sale_canceled;
            case visited_absent:
                return R.drawable.driver_task_visited_absent_canceled;
            case not_visited:
                return R.drawable.driver_task_not_visited_canceled;
            case suspended:
                return R.drawable.driver_task_suspended_canceled;
            case sale:
                return R.drawable.driver_task_sale_gray;
            case other:
                return R.drawable.driver_task_other_canceled;
            case resignation:
                return R.drawable.driver_task_resignation_red;
            case not_delivered:
                return R.drawable.driver_task_not_visited_canceled;
            case added_to_delivery:
                return R.drawable.driver_task_other_canceled;
            case selected_driver:
                return R.drawable.driver_task_other_canceled;
            case delivered:
                return R.drawable.driver_task_sale_gray;
            case removed_driver:
                return R.drawable.driver_task_resignation_red;
            case message_sent:
                return R.drawable.driver_task_other_canceled;
            case email_sent:
                return R.drawable.driver_task_other_canceled;
            case payment_method_changed:
                return R.drawable.driver_task_other_canceled;
            case marked_on_the_way:
                return R.drawable.driver_task_other_canceled;
            default:
                return R.drawable.driver_task_not_visited_canceled;
        }
    }
}
