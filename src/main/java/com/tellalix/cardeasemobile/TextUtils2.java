package com.tellalix.cardeasemobile;

/** String checks of the library (named apart from android.text.TextUtils). */
final class TextUtils2 {

    private TextUtils2() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /** A PIN pad has been chosen when its name or address is set. */
    public static boolean isDeviceSelected(String deviceId) {
        return isNotEmpty(deviceId);
    }
}
