package com.tellalix.cardeasemobile;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's subscriber identity, sent with TMS and receipt requests where the device has one. */
final class SimInfo {

    private SimInfo() {
    }

    /** Null without telephony, without a SIM or without the permission to read it. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
