/*
 * Booking priorities low, normal and high, with localized names taken from string resources.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

public enum Priority {
    low,
    normal,
    high;

    static public Priority[] getAll() {
        return new Priority[]{
                low,
                normal,
                high
        };
    }

    /**
     * Each of the three constants has a case, so the trailing null is reached only by a constant
     * added without one.
     */
    public String getLocalizedName(Context context) {
        switch (this) {
            case low:
                return context.getString(R.string.booking_priority_low);
            case normal:
                return context.getString(R.string.booking_priority_normal);
            case high:
                return context.getString(R.string.booking_priority_high);
        }
        return null;
    }
}
