/*
 * Holds a transaction's requested amount plus optional cashback, tip and paid amounts, buildable
 * only within this module.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.transaction

import com.pridalia.nexo.domain.Money

data class RetailerTransactionData internal constructor(
    val requestedAmount: Money,
    val cashbackAmount: Money?,
    val tipAmount: Money?,
    val paidAmount: Money?
)
