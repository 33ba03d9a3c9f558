package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Valorile aditionale ale tranzactiei.
 *
 * @constructor
 *
 * @param currency Moneda tranzactiei
 * @param requestedAmount Suma ceruta
 * @param cashBackAmount Suma disponibila pentru extragere ca Cash back
 * @param tipAmount Bacsis
 * @param paidAmount Suma achitata
 * @param minimumAmountToDeliver Suma minima de livrat
 * @param maximumCashBackAmount Suma maxima ca cash back
 * @param minimumSplitAmount Suma minima la care poate fi platita tranzactia in mai multe parti
 */
@Root(name = "AmountsReq")
data class RTRAmountsReq(
    @SerializedName("Currency")
    @field:Attribute(name = "Currency", required = true) @param:Attribute(name = "Currency", required = true)
    val currency: String,

    @SerializedName("RequestedAmount")
    @field:Attribute(name = "RequestedAmount", required = false) @param:Attribute(name = "RequestedAmount", required = false)
    val requestedAmount: BigDecimal? = null,

    @SerializedName("CashBackAmount")
    @field:Attribute(name = "CashBackAmount", required = false) @param:Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,

    @SerializedName("TipAmount")
    @field:Attribute(name = "TipAmount", required = false) @param:Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null,

    @SerializedName("PaidAmount")
    @field:Attribute(name = "PaidAmount", required = false) @param:Attribute(name = "PaidAmount", required = false)
    val paidAmount: BigDecimal? = null,

    @SerializedName("MinimumAmountToDeliver")
    @field:Attribute(name = "MinimumAmountToDeliver", required = false) @param:Attribute(name = "MinimumAmountToDeliver", required = false)
    val minimumAmountToDeliver: BigDecimal? = null,

    @SerializedName("MaximumCashBackAmount")
    @field:Attribute(name = "MaximumCashBackAmount", required = false) @param:Attribute(name = "MaximumCashBackAmount", required = false)
    val maximumCashBackAmount: BigDecimal? = null,

    @SerializedName("MinimumSplitAmount")
    @field:Attribute(name = "MinimumSplitAmount", required = false) @param:Attribute(name = "MinimumSplitAmount", required = false)
    val minimumSplitAmount: BigDecimal? = null
)
