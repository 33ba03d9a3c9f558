/*
 * Carries a reconciliation request: its id, message info and reconciliation type, plus optional
 * acquirer ids and POI reconciliation id.
 */
package com.pridalia.nexo.retailernetwork.model.common.reconciliation

import com.pridalia.nexo.domain.retailer.RetailerRequestId
import com.pridalia.nexo.retailernetwork.model.common.RetailerMessageInfo

/**
 * Only this module can construct it; omitted acquirer ids and POI id default to null.
 */
data class RetailerReconciliationRequest internal constructor(
    val requestId: RetailerRequestId,
    val requestInfo: RetailerMessageInfo,
    val reconciliationType: RetailerReconciliationType,
    val acquirerID: List<String>? = null,
    val poiReconciliationId: String? = null
)
