/*
 * Lists the reconciliation kinds, each with the exact wire string that both transformers match on.
 */
package com.pridalia.nexo.retailerapi

/** Type of reconciliation being requested.  */
enum class RTRReconciliationType(val value: String) {
    SALERECONCILIATION("SaleReconciliation"), ACQUIRERSYNCHRONISATION("AcquirerSynchronisation"), ACQUIRERRECONCILIATION("AcquirerReconciliation"), PREVIOUSRECONCILIATION("PreviousReconciliation");
}
