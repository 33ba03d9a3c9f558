package com.pridalia.nexo.retailerapi

/**
 * Loyalty Unit.
 */
enum class RTRLoyaltyUnit(val value: String) {
    /** Point currency. */
    POINT("Point"),

    /** Monetary currency. */
    MONETARY("Monetary");
}
