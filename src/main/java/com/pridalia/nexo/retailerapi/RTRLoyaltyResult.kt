/*
 * Maps a loyalty result to and from JSON, through Gson field names, and XML, through Simple XML
 * annotations, as an immutable data class. Each property has matching field and
 * constructor-parameter annotations, so Simple XML can build the object through its constructor.
 * Every part is optional and defaults to null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The four nested parts are child elements, while the current balance is an attribute on the
 * LoyaltyResult element itself; any part missing from the input is left null.
 */
@Root(name = "LoyaltyResult")
data class RTRLoyaltyResult(
    /** Loyalty account related data. */
    @SerializedName("LoyaltyAccount")
    @field:Element(name = "LoyaltyAccount", required = false) @param:Element(name = "LoyaltyAccount", required = false)
    val loyaltyAccount: RTRLoyaltyAccount? = null,
    /** Loyalty amount related data. */
    @SerializedName("LoyaltyAmount")
    @field:Element(name = "LoyaltyAmount", required = false) @param:Element(name = "LoyaltyAmount", required = false)
    val loyaltyAmount: RTRLoyaltyAmount? = null,
    /** Loyalty acquirer data. */
    @SerializedName("LoyaltyAcquirerData")
    @field:Element(name = "LoyaltyAcquirerData", required = false) @param:Element(name = "LoyaltyAcquirerData", required = false)
    val loyaltyAcquirerData: RTRLoyaltyAcquirerData? = null,
    /** Data related to the rebates. */
    @SerializedName("Rebates")
    @field:Element(name = "Rebates", required = false) @param:Element(name = "Rebates", required = false)
    val rebates: RTRRebates? = null,

    /** Current balance of the loyalty account. */
    @SerializedName("CurrentBalance")
    @field:Attribute(name = "CurrentBalance", required = false) @param:Attribute(name = "CurrentBalance", required = false)
    val currentBalance: BigDecimal? = null
)
