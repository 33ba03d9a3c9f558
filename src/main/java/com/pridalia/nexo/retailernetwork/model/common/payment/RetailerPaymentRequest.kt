/*
 * Carries one payment request as an immutable value: identifiers, transaction data, sale items and
 * payment type, plus loyalty handling, card acquisition reference and sale reference, which may be
 * null, and a token flag.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

import com.pridalia.nexo.domain.retailer.RetailerRequestId
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionData
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionId

/**
 * Data-class equality and copy cover all nine fields.
 */
data class RetailerPaymentRequest(

    val requestId: RetailerRequestId,

    val transactionData: RetailerTransactionData,

    val saleItems: List<RetailerSaleItem>,

    val paymentType: RetailerPaymentType,

    val loyaltyHandling: PaymentLoyaltyHandling?,

    val saleTransactionId: RetailerTransactionId,

    val cardAcquisitionReference: RetailerTransactionId?,

    val saleReferenceId: String?,

    val isTokenRequested: Boolean

)
