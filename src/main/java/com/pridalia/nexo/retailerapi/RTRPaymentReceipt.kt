package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Receipt element; content is a child element while the qualifier and both flags travel as
 * attributes, all optional and null when absent.
 */
@Root(name = "PaymentReceipt")
data class RTRPaymentReceipt(
    @SerializedName("OutputContent")
    @Element(name = "OutputContent", required = false)
    val outputContent: RTROutputContent? = null,

    @SerializedName("DocumentQualifier")
    @Attribute(name = "DocumentQualifier", required = false)
    val documentQualifier: RTRDocumentQualifier? = null,

    @SerializedName("IntegratedPrintFlag")
    @Attribute(name = "IntegratedPrintFlag", required = false)
    val integratedPrintFlag: Boolean? = null,

    @SerializedName("RequiredSignatureFlag")
    @Attribute(name = "RequiredSignatureFlag", required = false)
    val requiredSignatureFlag: Boolean? = null
)
