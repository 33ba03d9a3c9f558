package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Payment instrument block of a message; every field is optional, so an empty element maps to all
 * nulls. CheckData and MobileData repeat inline as siblings, not inside a wrapper element.
 */
@Root(name = "PaymentInstrumentData")
internal data class RTRPaymentInstrumentData(
    @SerializedName("CardData")
    @Element(name = "CardData", required = false)
    val cardData: RTRCardData? = null,

    @SerializedName("CheckData")
    @ElementList(entry = "CheckData", required = false, inline = true)
    val checkData: List<RTRCheckData>? = null,

    @SerializedName("MobileData")
    @ElementList(entry = "MobileData", required = false, inline = true)
    val mobileData: List<RTRMobileData>? = null,

    @SerializedName("PaymentInstrumentType")
    @Attribute(name = "PaymentInstrumentType", required = false)
    val paymentInstrumentType: RTRPaymentInstrumentType? = null
)
