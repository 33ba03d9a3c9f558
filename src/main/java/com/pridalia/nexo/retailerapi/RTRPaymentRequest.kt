/*
 * Models a payment request for both Gson and Simple XML. Sale data and the payment transaction are
 * required parameters with no defaults, so Simple XML rejects a document that lacks either one.
 * Payment data is optional, and loyalty data is a repeated inline element list that stays null
 * when absent.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "PaymentRequest")
data class RTRPaymentRequest(
    @SerializedName("SaleData")
    @field:Element(name = "SaleData", required = true) @param:Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,

    @SerializedName("PaymentTransaction")
    @field:Element(name = "PaymentTransaction", required = true) @param:Element(name = "PaymentTransaction", required = true)
    val paymentTransaction: RTRPaymentTransaction,

    @SerializedName("PaymentData")
    @field:Element(name = "PaymentData", required = false) @param:Element(name = "PaymentData", required = false)
    val paymentData: RTRPaymentData? = null,

    @SerializedName("LoyaltyData")
    @field:ElementList(entry = "LoyaltyData", required = false, inline = true) @param:ElementList(entry = "LoyaltyData", required = false, inline = true)
    val loyaltyData: List<RTRLoyaltyData>? = null
)
