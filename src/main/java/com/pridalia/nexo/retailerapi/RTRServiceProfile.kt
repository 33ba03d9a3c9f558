package com.pridalia.nexo.retailerapi

/**
 * The service or services for which the sale system wants to check the profile
 */
enum class RTRServiceProfile(val value: String) {
    /**
     * The value string, not the constant name, is what both transformers match and write, so
     * changing it changes the wire format.
     */
    SYNCHRO("Synchro"),
    BATCH("Batch"),
    ONETIMERES("OneTimeRes"),
    RESERVATION("Reservation"),
    LOYALTY("Loyalty"),
    STOREDVALUE("StoredValue"),
    PIN("PIN"),
    CARDREADER("CardReader"),
    SOUND("Sound"),
    COMMUNICATION("Communication");
}
