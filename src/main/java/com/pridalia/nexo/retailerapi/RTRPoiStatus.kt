package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList

/**
 * Each property carries both a Gson JSON name and a Simple XML mapping, so renaming one side alone
 * breaks that format. Every field is optional and defaults to null, so an absent attribute stays
 * null rather than false. CashHandlingDevice entries are inline, repeated directly without a
 * wrapper element.
 */
data class RTRPoiStatus(

    @SerializedName("CashHandlingDevice")
    @ElementList(entry = "CashHandlingDevice", inline = true, required = false)
    val cashHandlingDevice: List<RTRCashHandlingDevice>? = null,

    @SerializedName("GlobalStatus")
    @Attribute(name = "GlobalStatus", required = false)
    val globalStatus: RTRGlobalStatus? = null,

    @SerializedName("SecurityOKFlag")
    @Attribute(name = "SecurityOKFlag", required = false)
    val securityOkFlag: Boolean? = null,

    @SerializedName("PEDOKFlag")
    @Attribute(name = "PEDOKFlag", required = false)
    val pedokFlag: Boolean? = null,

    @SerializedName("CardReaderOKFlag")
    @Attribute(name = "CardReaderOKFlag", required = false)
    val cardReaderOkFlag: Boolean? = null,

    @SerializedName("PrinterOKFlag")
    @Attribute(name = "PrinterOKFlag", required = false)
    val printerOkFlag: Boolean? = null,

    @SerializedName("CommunicationOKFlag")
    @Attribute(name = "CommunicationOKFlag", required = false)
    val communicationOkFlag: Boolean? = null,

    @SerializedName("FraudPreventionFlag")
    @Attribute(name = "FraudPreventionFlag", required = false)
    val fraudPreventionFlag: Boolean? = null
)
