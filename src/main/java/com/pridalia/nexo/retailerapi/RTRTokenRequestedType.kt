package com.pridalia.nexo.retailerapi

/**
 *
 * Possible token requested types
 *
 */
enum class RTRTokenRequestedType(val value: String) {
    /**
     * These strings are what the JSON adapter reads and writes, matched case-sensitively.
     */
    TRANSACTION("Transaction"),
    CUSTOMER("Customer");
}
