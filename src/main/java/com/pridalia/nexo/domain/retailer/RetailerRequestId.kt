/*
 * Wraps a retailer request identifier string in its own distinct type.
 */
package com.pridalia.nexo.domain.retailer

data class RetailerRequestId(val value: String)
