/*
 * Eleven forced entry modes whose first ten match RTREntryMode, but the last is CHECKREADER
 * instead of MOBILE, so the two enums don't map one to one.
 */
package com.pridalia.nexo.retailerapi

enum class RTRForceEntryMode(val value: String) {

    RFID("RFID"),

    KEYED("Keyed"),

    MANUAL("Manual"),

    FILE("File"),

    SCANNED("Scanned"),

    MAGSTRIPE("MagStripe"),

    ICC("ICC"),

    SYNCHRONOUSICC("SynchronousICC"),

    TAPPED("Tapped"),

    CONTACTLESS("Contactless"),

    CHECKREADER("CheckReader");
}
