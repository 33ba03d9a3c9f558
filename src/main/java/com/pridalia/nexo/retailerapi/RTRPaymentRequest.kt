package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Payment request; SaleData and PaymentTransaction are required in XML and non-null here, so
 * parsing fails without them. LoyaltyData entries repeat inline with no wrapper.
 */
@Root(name = "PaymentRequest")
internal data class RTRPaymentRequest(
    @SerializedName("SaleData")
    @Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,

    @SerializedName("PaymentTransaction")
    @Element(name = "PaymentTransaction", required = true)
    val paymentTransaction: RTRPaymentTransaction,

    @SerializedName("PaymentData")
    @Element(name = "PaymentData", required = false)
    val paymentData: RTRPaymentData? = null,

    @SerializedName("LoyaltyData")
    @ElementList(entry = "LoyaltyData", required = false, inline = true)
    val loyaltyData: List<RTRLoyaltyData>? = null
)
