/*
 * Carries the data for a payment cancellation: the request id and message info, plus an optional
 * transaction id and sale reference.
 */
package com.pridalia.nexo.retailernetwork.model.common.cancellation

import com.pridalia.nexo.domain.retailer.RetailerRequestId
import com.pridalia.nexo.retailernetwork.model.common.RetailerMessageInfo
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionId

/**
 * The constructor requires neither poiTransactionId nor saleReferenceId to be set.
 */
data class RetailerPaymentCancellationRequest(
    val requestId: RetailerRequestId,
    val requestInfo: RetailerMessageInfo,
    val poiTransactionId: RetailerTransactionId?,
    val saleReferenceId: String?
)
