package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * loyalty account details
 */
@Root(name = "LoyaltyAccount")
data class RTRLoyaltyAccount (

    /**
     * details of the loyalty account (CARD/NUMBER)
     */
    @field:SerializedName("LoyaltyAccountID")
    @field:Element(name = "LoyaltyAccountID", required = false)
    @param:Element(name = "LoyaltyAccountID", required = false)
    val loyaltyAccountId: RTRLoyaltyAccountID? = null,

    /**
     * name of the loyalty program provider
     */
    @field:SerializedName("LoyaltyBrand")
    @field:Attribute(name = "LoyaltyBrand", required = false)
    @param:Attribute(name = "LoyaltyBrand", required = false)
    val loyaltyBrand: String? = null

)
