package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Detaliile platilor
 *
 * @constructor
 *
 * @param authorizedAmount suma autorizata a tranzactiei
 * @param currency moneda tranzactiei
 * @param totalRebatesAmount suma totala a bonificarii
 * @param totalFeesAmount suma totala a comisioanelor
 * @param cashBackAmount suma disponibila pentru extragere ca Cash back
 * @param tipAmount bacsis-ul
 */
@Root(name = "AmountsResp")
data class RTRAmountsResp(
    @SerializedName("AuthorizedAmount")
    @field:Attribute(name = "AuthorizedAmount", required = true) @param:Attribute(name = "AuthorizedAmount", required = true)
    val authorizedAmount: BigDecimal,

    @SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false) @param:Attribute(name = "Currency", required = false)
    val currency: String? = null,

    @SerializedName("TotalRebatesAmount")
    @field:Attribute(name = "TotalRebatesAmount", required = false) @param:Attribute(name = "TotalRebatesAmount", required = false)
    val totalRebatesAmount: BigDecimal? = null,

    @SerializedName("TotalFeesAmount")
    @field:Attribute(name = "TotalFeesAmount", required = false) @param:Attribute(name = "TotalFeesAmount", required = false)
    val totalFeesAmount: BigDecimal? = null,

    @SerializedName("CashBackAmount")
    @field:Attribute(name = "CashBackAmount", required = false) @param:Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,

    @SerializedName("TipAmount")
    @field:Attribute(name = "TipAmount", required = false) @param:Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null
)
