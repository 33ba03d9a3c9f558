/*
 * Holds the point-of-interaction status block. Each property maps to an XML attribute or a
 * repeated child element and to a JSON key with the same name, so one instance can be read from or
 * written to either format. Every property is optional and defaults to null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList

data class RTRPoiStatus(

    @SerializedName("CashHandlingDevice")
    @field:ElementList(entry = "CashHandlingDevice", inline = true, required = false) @param:ElementList(entry = "CashHandlingDevice", inline = true, required = false)
    val cashHandlingDevice: List<RTRCashHandlingDevice>? = null,

    @SerializedName("GlobalStatus")
    @field:Attribute(name = "GlobalStatus", required = false) @param:Attribute(name = "GlobalStatus", required = false)
    val globalStatus: RTRGlobalStatus? = null,

    @SerializedName("SecurityOKFlag")
    @field:Attribute(name = "SecurityOKFlag", required = false) @param:Attribute(name = "SecurityOKFlag", required = false)
    val securityOkFlag: Boolean? = null,

    @SerializedName("PEDOKFlag")
    @field:Attribute(name = "PEDOKFlag", required = false) @param:Attribute(name = "PEDOKFlag", required = false)
    val pedokFlag: Boolean? = null,

    @SerializedName("CardReaderOKFlag")
    @field:Attribute(name = "CardReaderOKFlag", required = false) @param:Attribute(name = "CardReaderOKFlag", required = false)
    val cardReaderOkFlag: Boolean? = null,

    @SerializedName("PrinterOKFlag")
    @field:Attribute(name = "PrinterOKFlag", required = false) @param:Attribute(name = "PrinterOKFlag", required = false)
    val printerOkFlag: Boolean? = null,

    @SerializedName("CommunicationOKFlag")
    @field:Attribute(name = "CommunicationOKFlag", required = false) @param:Attribute(name = "CommunicationOKFlag", required = false)
    val communicationOkFlag: Boolean? = null,

    @SerializedName("FraudPreventionFlag")
    @field:Attribute(name = "FraudPreventionFlag", required = false) @param:Attribute(name = "FraudPreventionFlag", required = false)
    val fraudPreventionFlag: Boolean? = null
)
