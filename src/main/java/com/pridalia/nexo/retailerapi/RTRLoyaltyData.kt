package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * loyalty send decision information
 */
@Root(name = "LoyaltyData")
data class RTRLoyaltyData (

    /**
     * additional loyalty card information gathered from the payment card treatment process (used for loyalty treatment)
     */
    @field:SerializedName("CardAcquisitionReference")
    @field:ElementList(entry = "CardAcquisitionReference", inline = true, required = false)
    @param:ElementList(entry = "CardAcquisitionReference", inline = true, required = false)
    val cardAcquisitionReference: List<RTRCardAcquisitionReference>? = null,

    /**
     * loyalty account information (used for loyalty treatment)
     */
    @field:SerializedName("LoyaltyAccountID")
    @field:ElementList(entry = "LoyaltyAccountID", inline = true, required = false)
    @param:ElementList(entry = "LoyaltyAccountID", inline = true, required = false)
    val loyaltyAccountID: List<RTRLoyaltyAccountID>? = null,

    /**
     * amount related to the Transaction processed
     */
    @field:SerializedName("LoyaltyAmount")
    @field:Element(name = "LoyaltyAmount", required = false)
    @param:Element(name = "LoyaltyAmount", required = false)
    val loyaltyAmount: RTRLoyaltyAmount? = null

)
