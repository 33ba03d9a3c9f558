package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Represents a TransactionConditions element
 * @param allowedPaymentBrand Allowed payment brand
 * @param acquirerID Acquirer ID
 * @param allowedLoyaltyBrand Allowed loyalty brand
 * @param forceEntryMode Forced entry modes
 * @param debitPreferredFlag Debit preferred flag
 * @param loyaltyHandling Loyalty handling during the transaction
 * @param customerLanguage Customer language
 * @param forceOnlineFlag Force online flag
 * @param merchantCategoryCode Merchant category code
 */
@Root(name = "TransactionConditions")
data class RTRTransactionConditions(
    @field:Element(name = "AllowedPaymentBrand", required = false) @param:Element(name = "AllowedPaymentBrand", required = false)
    @SerializedName(value = "AllowedPaymentBrand") val allowedPaymentBrand: String? = null,
    @field:Element(name = "AcquirerID", required = false) @param:Element(name = "AcquirerID", required = false)
    @SerializedName(value = "AcquirerID") val acquirerID: String? = null,
    @field:Element(name = "AllowedLoyaltyBrand", required = false) @param:Element(name = "AllowedLoyaltyBrand", required = false)
    @SerializedName(value = "AllowedLoyaltyBrand") val allowedLoyaltyBrand: String? = null,
    @field:ElementList(entry = "ForceEntryMode", required = false, inline = true) @param:ElementList(entry = "ForceEntryMode", required = false, inline = true)
    @SerializedName(value = "ForceEntryMode") val forceEntryMode: List<RTRForceEntryMode?>? = null,
    @field:Attribute(name = "DebitPreferredFlag", required = false) @param:Attribute(name = "DebitPreferredFlag", required = false)
    @SerializedName(value = "DebitPreferredFlag") val debitPreferredFlag: Boolean? = null,
    @field:Attribute(name = "LoyaltyHandling", required = false) @param:Attribute(name = "LoyaltyHandling", required = false)
    @SerializedName(value = "LoyaltyHandling") val loyaltyHandling: RTRLoyaltyHandling? = null,
    @field:Attribute(name = "CustomerLanguage", required = false) @param:Attribute(name = "CustomerLanguage", required = false)
    @SerializedName(value = "CustomerLanguage") val customerLanguage: String? = null,
    @field:Attribute(name = "ForceOnlineFlag", required = false) @param:Attribute(name = "ForceOnlineFlag", required = false)
    @SerializedName(value = "ForceOnlineFlag") val forceOnlineFlag: Boolean? = null,
    @field:Attribute(name = "MerchantCategoryCode", required = false) @param:Attribute(name = "MerchantCategoryCode", required = false)
    @SerializedName(value = "MerchantCategoryCode") val merchantCategoryCode: String? = null
)
