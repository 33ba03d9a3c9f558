/*
 * Two work-type constants, with a context-based label for each.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

public enum DefaultWorkType {
    cashier,
    work;

    private DefaultWorkType() {}

    public static DefaultWorkType[] getAllWorkTypes() {
        return new DefaultWorkType[]{cashier, work};
    }

    /**
     * This overloads toString with a Context parameter and does not override Object.toString(), so
     * plain toString() still returns the constant name. The empty-string default matches no
     * current constant.
     */
    public String toString(Context context) {
        switch (this) {
            case cashier:
                return context.getString(R.string.user_settings_cashier);
            case work:
                return context.getString(R.string.user_settings_work);
            default:
                return "";
        }
    }
}
