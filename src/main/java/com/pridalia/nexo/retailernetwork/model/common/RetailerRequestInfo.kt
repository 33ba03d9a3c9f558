package com.pridalia.nexo.retailernetwork.model.common

import com.pridalia.nexo.domain.retailer.RetailerRequestId

/**
 * requestId is generated locally, not taken from the incoming message header.
 */
data class RetailerRequestInfo(
    val requestId: RetailerRequestId,
    val requestInfo: RetailerMessageInfo,
    val request: Any //any of the supported request body types
)
