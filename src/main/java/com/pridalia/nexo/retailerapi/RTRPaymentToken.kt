/*
 * Binds a PaymentToken XML element, whose values are all attributes, and the same values as Gson
 * JSON keys. Each attribute is declared on both the field and the constructor parameter, so Simple
 * XML can write from the fields and build this read-only class through its constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "PaymentToken")
data class RTRPaymentToken(

        @field:Attribute(name = "TokenRequestedType", required = true) @param:Attribute(name = "TokenRequestedType", required = true)
        @SerializedName("TokenRequestedType")
        val tokenRequestedType: RTRTokenRequestedType,

        @field:Attribute(name = "TokenValue", required = true) @param:Attribute(name = "TokenValue", required = true)
        @SerializedName("TokenValue")
        val tokenValue: String,

        @field:Attribute(name = "ExpiryDateTime", required = false) @param:Attribute(name = "ExpiryDateTime", required = false)
        @SerializedName("ExpiryDateTime")
        val expiryDateTime: String? = null)
