/*
 * Eleven entry modes, each with exact wire text in mixed case, so MAGSTRIPE travels as
 * "MagStripe".
 */
package com.pridalia.nexo.retailerapi

enum class RTREntryMode(val value: String) {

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

    MOBILE("Mobile");
}
