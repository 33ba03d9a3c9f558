/*
 * Lists the payment instrument kinds, each paired with its wire-format string.
 */
package com.pridalia.nexo.retailerapi

enum class RTRPaymentInstrumentType(val value: String) {
    CARD("Card"),
    CHECK("Check"),
    MOBILE("Mobile"),
    STOREDVALUE("StoredValue"),
    CASH("Cash");
}
