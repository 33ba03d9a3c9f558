package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * This object contains information about a currency conversion (requested by a service request or offered by the terminal).
 * @property customerApprovedFlag (Requested by a service request) Indicates that this currency
conversion was explicitly accepted by the customer. The conversion can now be executed by the
Retailer.
 * @property convertedAmount Converted amount.
 * @property rate Currency conversion rate.
 * @property markup Markup or fees charged by the PED.
 * @property commission Commission or fees charged by the Retailer. ##VISA:
 * %% Will be billed to the Acquirer Service Fee field (VAT included) in the
BASE2 00015 message. The Merchant softy Identifier field is populated with
the Retailer Indicator value (e.g.: P06).
 * @property declaration Legal declaration by the PED. It is a legal text to be recognized by the cardholder.
 */
@Root(name = "CurrencyConversion")
data class RTRCurrencyConversion(
    @field:Element(name = "CustomerApprovedFlag", required = true) @param:Element(name = "CustomerApprovedFlag", required = true)
    @SerializedName("CustomerApprovedFlag")
    val customerApprovedFlag: Boolean,
    @field:Element(name = "ConvertedAmount", required = true) @param:Element(name = "ConvertedAmount", required = true)
    @SerializedName("ConvertedAmount")
    val convertedAmount: RTRAmount,
    @field:Element(name = "Rate", required = false) @param:Element(name = "Rate", required = false)
    @SerializedName("Rate")
    val rate: String? = null,
    @field:Element(name = "Markup", required = false) @param:Element(name = "Markup", required = false)
    @SerializedName("Markup")
    val markup: String? = null,
    @field:Element(name = "Commission", required = false) @param:Element(name = "Commission", required = false)
    @SerializedName("Commission")
    val commission: String? = null,
    @field:Element(name = "Declaration", required = false) @param:Element(name = "Declaration", required = false)
    @SerializedName("Declaration")
    val declaration: String? = null
)
