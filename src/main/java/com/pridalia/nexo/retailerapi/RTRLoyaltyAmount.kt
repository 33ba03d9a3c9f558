package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * amount related to the payment transaction. The amount is expressed in the currency minor units
 * as defined in ISO 4217. The absence of a decimal separator indicates the minor unit.
 */
@Root(name = "LoyaltyAmount")
data class RTRLoyaltyAmount (

    /**
     * converted amount in case of loyalty and payment cross conversion
     */
    @field:SerializedName("LoyaltyUnit")
    @field:Attribute(name = "LoyaltyUnit", required = false)
    @param:Attribute(name = "LoyaltyUnit", required = false)
    val loyaltyUnit: RTRLoyaltyUnit? = null,

    /**
     * currency in which the transaction is processed (ISO 4217)
     */
    @field:SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @param:Attribute(name = "Currency", required = false)
    val currency: String? = null

)
