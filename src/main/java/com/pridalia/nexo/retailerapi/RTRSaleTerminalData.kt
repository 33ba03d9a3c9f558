/*
 * Describes the sale terminal data for both Gson JSON and Simple XML, and every property is
 * optional with a null default. In XML, SaleCapabilities is a child element and each SaleProfile
 * is a repeated element placed directly under the parent because the list is inline.
 * TerminalEnvironment and TotalsGroupID are attributes.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The Root name makes the XML element SaleTerminalData instead of the class name. Because
 * terminalEnvironment is an attribute, its value is written as a single attribute string.
 */
@Root(name = "SaleTerminalData")
data class RTRSaleTerminalData(
    @SerializedName("SaleCapabilities")
    @field:Element(name = "SaleCapabilities", required = false)
    @param:Element(name = "SaleCapabilities", required = false)
    val saleCapabilities: String? = null,

    @SerializedName("SaleProfile")
    @field:ElementList(entry = "SaleProfile", inline = true, required = false)
    @param:ElementList(entry = "SaleProfile", inline = true, required = false)
    val saleProfile: List<RTRSaleProfile>? = null,

    @SerializedName("TerminalEnvironment")
    @field:Attribute(name = "TerminalEnvironment", required = false)
    @param:Attribute(name = "TerminalEnvironment", required = false)
    val terminalEnvironment: RTRTerminalEnvironment? = null,

    @SerializedName("TotalsGroupID")
    @field:Attribute(name = "TotalsGroupID", required = false)
    @param:Attribute(name = "TotalsGroupID", required = false)
    val totalsGroupId: String? = null,
)
