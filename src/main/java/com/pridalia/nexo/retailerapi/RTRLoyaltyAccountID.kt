package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * loyalty account details
 */
@Root(name = "LoyaltyAccountID")
data class RTRLoyaltyAccountID (

    /**
     * if IdentificationType was "Card", EntryMode would indicate the method to read the loyalty card (Chip, Contactless, …)
     */
    @field:SerializedName("EntryMode")
    @field:Attribute(name = "EntryMode", required = true)
    @param:Attribute(name = "EntryMode", required = true)
    val entryMode: RTREntryMode,

    /**
     * number of the loyalty card
     */
    @field:SerializedName("IdentificationType")
    @field:Attribute(name = "IdentificationType", required = true)
    @param:Attribute(name = "IdentificationType", required = true)
    val identificationType: RTRIdentificationType,

    @field:SerializedName("IdentificationSupport")
    @field:Attribute(name = "IdentificationSupport", required = false)
    @param:Attribute(name = "IdentificationSupport", required = false)
    val identificationSupport: RTRIdentificationSupport? = null

)
