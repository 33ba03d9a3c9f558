/*
 * Models the payment instrument block for both Gson (JSON) and Simple XML, which map to the same
 * properties. Card data is a single child element, check and mobile data are repeated inline
 * elements with no wrapper, and the instrument type is an XML attribute. Every property is
 * optional and defaults to null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "PaymentInstrumentData")
data class RTRPaymentInstrumentData(
    @SerializedName("CardData")
    @field:Element(name = "CardData", required = false) @param:Element(name = "CardData", required = false)
    val cardData: RTRCardData? = null,

    @SerializedName("CheckData")
    @field:ElementList(entry = "CheckData", required = false, inline = true) @param:ElementList(entry = "CheckData", required = false, inline = true)
    val checkData: List<RTRCheckData>? = null,

    @SerializedName("MobileData")
    @field:ElementList(entry = "MobileData", required = false, inline = true) @param:ElementList(entry = "MobileData", required = false, inline = true)
    val mobileData: List<RTRMobileData>? = null,

    @SerializedName("PaymentInstrumentType")
    @field:Attribute(name = "PaymentInstrumentType", required = false) @param:Attribute(name = "PaymentInstrumentType", required = false)
    val paymentInstrumentType: RTRPaymentInstrumentType? = null
)
