/*
 * Holds a payment's acquirer details; only the acquirer id may be null.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

import com.pridalia.nexo.domain.terminalsettings.MerchantId

data class RetailerAcquirerData(
    val merchantId: MerchantId,
    val acquirerPoiId: String,
    val acquirerId: String?,
    val approvalCode: String,
)
