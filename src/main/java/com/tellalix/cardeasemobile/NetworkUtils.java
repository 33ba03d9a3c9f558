package com.tellalix.cardeasemobile;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The mobile network the device is on. */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The MCC+MNC of the registered network, or null without telephony. */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperator();
    }
}
