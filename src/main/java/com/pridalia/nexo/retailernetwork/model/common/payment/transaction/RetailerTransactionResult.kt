/*
 * Enumerates the outcomes a retailer transaction can end with.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.transaction

enum class RetailerTransactionResult {
    APPROVED,
    DECLINED,
    ABORTED,
    VOICE_AUTHORISATION,
    PAYMENT_PART_ONLY,
    PARTIALLY_APPROVED
}
