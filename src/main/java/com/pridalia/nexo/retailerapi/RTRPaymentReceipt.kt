/*
 * Models a payment receipt for both the Gson and Simple XML mappings. The printable content is a
 * child element, while the document qualifier and the two Boolean flags are XML attributes. All
 * four properties are optional and default to null, so a null flag means the attribute was absent,
 * not false.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "PaymentReceipt")
data class RTRPaymentReceipt(
    @SerializedName("OutputContent")
    @field:Element(name = "OutputContent", required = false) @param:Element(name = "OutputContent", required = false)
    val outputContent: RTROutputContent? = null,

    @SerializedName("DocumentQualifier")
    @field:Attribute(name = "DocumentQualifier", required = false) @param:Attribute(name = "DocumentQualifier", required = false)
    val documentQualifier: RTRDocumentQualifier? = null,

    @SerializedName("IntegratedPrintFlag")
    @field:Attribute(name = "IntegratedPrintFlag", required = false) @param:Attribute(name = "IntegratedPrintFlag", required = false)
    val integratedPrintFlag: Boolean? = null,

    @SerializedName("RequiredSignatureFlag")
    @field:Attribute(name = "RequiredSignatureFlag", required = false) @param:Attribute(name = "RequiredSignatureFlag", required = false)
    val requiredSignatureFlag: Boolean? = null
)
