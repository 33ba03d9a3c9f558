/*
 * Lists card entry modes, each paired with its string value, and parses a string back into a mode.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.card

enum class RetailerCardEntryMode(val value: String) {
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

  companion object Creator {
    /**
     * Scans every constant for an exact, case-sensitive match, so "MagStripe" gives MAGSTRIPE,
     * while "magstripe" or an unknown value gives null.
     */
    @JvmStatic
    fun fromValue(value: String): RetailerCardEntryMode? = values().filter { it.value == value }.firstOrNull()
  }
}
