/*
 * Wraps a sale id string so that it has its own distinct type.
 */
package com.pridalia.nexo.retailernetwork.model.common

data class RetailerSaleId(
    val value: String
)
