/*
 * Wraps a payment token's string value in its own type.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

data class RetailerPaymentToken(
    val value: String
)
