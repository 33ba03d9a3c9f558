/*
 * Holds the repeated reply as optional child elements: a payment, reversal or card acquisition
 * response. Each one defaults to null, and any element missing from the input stays null after
 * reading. Callers have to check which field is set.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * This is a plain class rather than a data class, so it has no generated equals, hashCode or copy.
 */
@Root(name = "RepeatedResponseMessageBody")
class RTRRepeatedResponseMessageBody(
        @field:Element(name = "PaymentResponse", required = false) @param:Element(name = "PaymentResponse", required = false) @field:SerializedName("PaymentResponse") val paymentResponse: RTRPaymentResponse? = null,
        @field:Element(name = "ReversalResponse", required = false) @param:Element(name = "ReversalResponse", required = false) @field:SerializedName("ReversalResponse") val reversalResponse: RTRReversalResponse? = null,
        @field:Element(name = "CardAcquisitionResponse", required = false) @param:Element(name = "CardAcquisitionResponse", required = false) @field:SerializedName("CardAcquisitionResponse") val cardAcquisitionResponse: RTRCardAcquisitionResponse? = null)
