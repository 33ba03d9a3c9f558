/*
 * Pairs each reconciliation type with its string form and finds a type from that string.
 */
package com.pridalia.nexo.retailernetwork.model.common.reconciliation

enum class RetailerReconciliationType(val value: String) {

    SALERECONCILIATION("SaleReconciliation"),
    ACQUIRERSYNCHRONISATION("AcquirerSynchronisation"),
    ACQUIRERRECONCILIATION("AcquirerReconciliation"),
    PREVIOUSRECONCILIATION("PreviousReconciliation");

    companion object Creator {

        /**
         * Matches exactly and case-sensitively: "SaleReconciliation" gives SALERECONCILIATION,
         * while "salereconciliation", unknown text or null give null.
         */
        @JvmStatic
        fun fromValue(value: String?): RetailerReconciliationType? =
            values().firstOrNull { it.value == value }
    }
}
