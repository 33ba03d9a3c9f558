/*
 * Currency and value pair, both required, written as XML attributes and JSON fields. The amount is
 * a BigDecimal, so decimal values keep their exact digits.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute

data class RTRAmount(
    @field:SerializedName("Currency")
    @field:Attribute(name = "Currency", required = true)
    @param:Attribute(name = "Currency", required = true)
    val currency: String,

    @field:SerializedName("AmountValue")
    @field:Attribute(name = "AmountValue", required = true)
    @param:Attribute(name = "AmountValue", required = true)
    val amountValue: BigDecimal
)
