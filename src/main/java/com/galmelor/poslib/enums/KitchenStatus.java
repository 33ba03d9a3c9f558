/*
 * Names the kinds of change that can be flagged on an order item and turns a set of such names
 * into a short bracketed note. getDescription parses each name with valueOf, takes its label from
 * toString(Context) and chains the labels with join. A quantity change also carries the signed
 * difference between the item's current and previous quantity.
 */
package com.galmelor.poslib.enums;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.OrderItem;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public enum KitchenStatus {
    quantity,
    note,
    serveOrder,
    ingriedents,
    split,
    remove,
    completed,
    portions,
    reprint,
    order_note,
    food_alert,
    plates;

    public static KitchenStatus[] all() {
        return new KitchenStatus[]{
                quantity,
                note,
                serveOrder,
                ingriedents,
                split,
                remove,
                completed,
                portions,
                reprint,
                order_note,
                food_alert,
                plates
        };
    }

    /**
     * Only note, order_note, ingriedents, portions, quantity, split, serveOrder and plates get a
     * label, with note and order_note sharing one; remove, completed, reprint and food_alert
     * return an empty string.
     */
    public String toString(Context context) {
        String statusDescription = "";
        switch (this) {
            case note:
            case order_note:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_note);
                break;
            case ingriedents:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_ingredients);
                break;
            case portions:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_portions);
                break;
            case quantity:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_quantity);
                break;
            case split:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_split);
                break;
            case serveOrder:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_serve_order);
                break;
            case plates:
                statusDescription = context.getString(R.string.settings_printer_kitchen_status_plates);
                break;
        }
        return statusDescription;
    }

    /**
     * Adds a comma and space between the parts only when first has text: join("A", "B") gives "A,
     * B", while join("", "B") gives "B".
     */
    public static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return first + second;
        } else {
            first += ", ";
            return first + second;
        }
    }

    public static String getDescription(Context context, OrderItem item, Set<String> set) {
        String additions = "";
        // Copying into a HashSet means the parts appear in hash iteration order, not in the
        // caller's order.
        Set<String> statuses = new HashSet<>(set);
        for (String statusName : statuses) {
            try {
                KitchenStatus status = KitchenStatus.valueOf(statusName);
                // Quantity counts only when a previous quantity is recorded and differs from the
                // current one; otherwise it falls to the next test, which leaves quantity out, so
                // it adds nothing. Example: current 3, previous 1.5 gives the label, a colon and
                // +1.5; the 0.### pattern drops trailing zeros, so a difference of 2.0 prints as
                // 2, and a negative difference carries its own minus sign.
                if (status == quantity && item.getPreviousQuantity() != null && item.getQuantity() - item.getPreviousQuantity() != 0) {
                    double difference = item.getQuantity() - item.getPreviousQuantity();
                    additions = join(additions, String.format(Locale.getDefault(), "%s:%s%s", status.toString(context), difference > 0 ? "+" : "", new DecimalFormat("0.###").format(difference)));
                } else if (status == note || status == order_note || status == serveOrder || status == ingriedents || status == portions || status == split || status == plates) {
                    additions = join(additions, status.toString(context));
                }
            } catch (Exception e) {
                Log.e(KitchenStatus.class.getName(), e.toString(), e);
            }
        }

        // An empty result comes back as an empty string rather than "()".
        if (TextUtils.isEmpty(additions)) {
            return "";
        } else {
            return "(" + additions + ")";
        }
    }
}
