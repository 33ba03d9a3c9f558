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
    @Attribute(name = "Currency", required = true)
    val currency: String,

    @SerializedName("RequestedAmount")
    @Attribute(name = "RequestedAmount", required = false)
    val requestedAmount: BigDecimal? = null,

    @SerializedName("CashBackAmount")
    @Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,

    @SerializedName("TipAmount")
    @Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null,

    @SerializedName("PaidAmount")
    @Attribute(name = "PaidAmount", required = false)
    val paidAmount: BigDecimal? = null,

    @SerializedName("MinimumAmountToDeliver")
    @Attribute(name = "MinimumAmountToDeliver", required = false)
    val minimumAmountToDeliver: BigDecimal? = null,

    @SerializedName("MaximumCashBackAmount")
    @Attribute(name = "MaximumCashBackAmount", required = false)
    val maximumCashBackAmount: BigDecimal? = null,

    @SerializedName("MinimumSplitAmount")
    @Attribute(name = "MinimumSplitAmount", required = false)
    val minimumSplitAmount: BigDecimal? = null
)
