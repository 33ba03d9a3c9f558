package com.pridalia.nexo.retailernetwork.model.common.payment

import java.math.BigDecimal

/**
 * Every field is nullable; quantity is a String while amount is a BigDecimal.
 */
data class RetailerSaleItem(

    val unitOfMeasure: String?,
    val quantity: String?,
    val unitPrice: BigDecimal?,
    val name: String?,
    val amount: BigDecimal?,
    val additionalProductInfo: String?
)
