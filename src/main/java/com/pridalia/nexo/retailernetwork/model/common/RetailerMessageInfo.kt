/*
 * Holds message header values; deviceId is the only one that may be null.
 */
package com.pridalia.nexo.retailernetwork.model.common

data class RetailerMessageInfo(
    val messageClass: String,
    val serviceId: String,
    val saleId: String,
    val poiId: String,
    val deviceId: String?
)
