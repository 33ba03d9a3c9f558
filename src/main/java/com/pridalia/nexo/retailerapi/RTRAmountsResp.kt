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
    @Attribute(name = "AuthorizedAmount", required = true)
    val authorizedAmount: BigDecimal,

    @SerializedName("Currency")
    @Attribute(name = "Currency", required = false)
    val currency: String? = null,

    @SerializedName("TotalRebatesAmount")
    @Attribute(name = "TotalRebatesAmount", required = false)
    val totalRebatesAmount: BigDecimal? = null,

    @SerializedName("TotalFeesAmount")
    @Attribute(name = "TotalFeesAmount", required = false)
    val totalFeesAmount: BigDecimal? = null,

    @SerializedName("CashBackAmount")
    @Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,

    @SerializedName("TipAmount")
    @Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null
)
