package com.pridalia.nexo.retailerapi

/**
 * For details, see the description provided in the enum for each specific value.
 */
enum class RTRIdentificationSupport(val value: String) {
    /**
     * Transactions only within cash or self-service machines, not using cards.<br/>Example: AFD with cash. <br/> Note: Identical to not sending this element.
     */
    NOCARD("NoCard"),
    /**
     * Loyalty transactions only.
     */
    LOYALTYCARD("LoyaltyCard"),
    /**
     * Combined as LoyaltyCard and Linked
     */
    HYBRIDCARD("HybridCard"),
    /**
     * Card for both Financial and/or Loyalty transactions.
     */
    LINKEDCARD("LinkedCard");
}
