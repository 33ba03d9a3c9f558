/*
 * Models a payment response as one immutable object that can be read from or written to XML
 * through Simple XML and JSON through Gson, using the same element and key names for both.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Simple XML can build this object only when Response, SaleData and POIData are present.
 * PaymentResult and the repeated LoyaltyResult entries may be missing, and then stay null. The
 * required flags are Simple XML settings only, and Gson does not check them.
 */
@Root(name = "PaymentResponse")
data class RTRPaymentResponse(
    @field:SerializedName("Response")
    @field:Element(name = "Response", required = true)
    @param:Element(name = "Response", required = true)
    val response: RTRResponse,

    @field:SerializedName("SaleData")
    @field:Element(name = "SaleData", required = true)
    @param:Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,

    @field:SerializedName("POIData")
    @field:Element(name = "POIData", required = true)
    @param:Element(name = "POIData", required = true)
    val poiData: RTRPOIData,

    @field:SerializedName("PaymentResult")
    @field:Element(name = "PaymentResult", required = false)
    @param:Element(name = "PaymentResult", required = false)
    val paymentResult: RTRPaymentResult? = null,

    @field:SerializedName("LoyaltyResult")
    @field:ElementList(entry = "LoyaltyResult", inline = true, required = false)
    @param:ElementList(entry = "LoyaltyResult", inline = true, required = false)
    val loyaltyResult: List<RTRLoyaltyResult>? = null
)
