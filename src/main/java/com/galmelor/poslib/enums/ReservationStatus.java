/*
 * Reservation states with localized names taken from booking string resources.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

public enum ReservationStatus {
    pending,
    accepted,
    canceled,
    closed,
    rejected;

    static public ReservationStatus[] getAll() {
        return new ReservationStatus[]{
                pending,
                accepted,
                canceled,
                closed,
                rejected,
        };
    }

    /**
     * rejected takes its text from cart_reject rather than a booking_status key, so editing that
     * string also changes the cart text. The final null is reached only by a constant without a
     * case; all five have one.
     */
    public String getLocalizedName(Context context) {
        switch (this) {
            case pending:
                return context.getString(R.string.booking_status_pending);
            case accepted:
                return context.getString(R.string.booking_status_accepted);
            case canceled:
                return context.getString(R.string.booking_status_canceled);
            case closed:
                return context.getString(R.string.booking_status_closed);
            case rejected:
                return context.getString(R.string.cart_reject);
        }
        return null;
    }
}
