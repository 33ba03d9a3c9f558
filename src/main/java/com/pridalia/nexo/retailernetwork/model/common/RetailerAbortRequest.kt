/*
 * Carries the target service id, message category and reason of an abort.
 */
package com.pridalia.nexo.retailernetwork.model.common

import com.pridalia.nexo.retailerapi.RTRMessageCategory

data class RetailerAbortRequest(
    val serviceId: String,
    val messageCategory: RTRMessageCategory,
    val abortReason: String
)
