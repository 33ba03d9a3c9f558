package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * For sponsored merchants, sender information is required in addition to recipient information. When sending from a sponsored merchant, specify the sponsored merchant information in the sender block.
 * @property merchantName Merchant name.
 * @property merchantCountry Merchant country.
 * @property merchantCategoryCode Merchant category code.
 * @property registrationID Registration ID used for sponsored merchant identification.
 * @property merchantAddress Merchant address.
 */
@Root(name = "SponsoredMerchant")
data class RTRSponsoredMerchant(
    @SerializedName("MerchantName")
    @field:Attribute(name = "MerchantName", required = true)
    @param:Attribute(name = "MerchantName", required = true)
    val merchantName: String,

    @SerializedName("MerchantCountry")
    @field:Attribute(name = "MerchantCountry", required = true)
    @param:Attribute(name = "MerchantCountry", required = true)
    val merchantCountry: String,

    @SerializedName("MerchantCategoryCode")
    @field:Attribute(name = "MerchantCategoryCode", required = true)
    @param:Attribute(name = "MerchantCategoryCode", required = true)
    val merchantCategoryCode: String,

    @SerializedName("RegistrationID")
    @field:Attribute(name = "RegistrationID", required = true)
    @param:Attribute(name = "RegistrationID", required = true)
    val registrationID: String,

    @SerializedName("MerchantAddress")
    @field:Attribute(name = "MerchantAddress", required = false)
    @param:Attribute(name = "MerchantAddress", required = false)
    val merchantAddress: String? = null
)
