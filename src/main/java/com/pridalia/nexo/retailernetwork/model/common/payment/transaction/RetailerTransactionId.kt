/*
 * Pairs a transaction identifier with its timestamp, both kept as plain strings.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.transaction

data class RetailerTransactionId internal constructor(
    val transactionId: String,
    val timestamp: String
)
