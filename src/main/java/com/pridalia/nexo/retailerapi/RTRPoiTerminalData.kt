/*
 * Describes the reporting terminal. Environment and serial number are mandatory XML attributes,
 * while capabilities and profile are optional child elements, and the same names serve as JSON
 * keys.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * terminalEnvironment and poiSerialNumber are marked required and have no default. If either
 * attribute is absent, Simple XML reading fails instead of producing a partial object.
 */
@Root(name = "POITerminalData")
data class RTRPoiTerminalData(

    @SerializedName("TerminalEnvironment")
    @field:Attribute(name = "TerminalEnvironment", required = true) @param:Attribute(name = "TerminalEnvironment", required = true)
    val terminalEnvironment: RTRTerminalEnvironment,

    @SerializedName("POISerialNumber")
    @field:Attribute(name = "POISerialNumber", required = true) @param:Attribute(name = "POISerialNumber", required = true)
    val poiSerialNumber: String,

    @SerializedName("POICapabilities")
    @field:Element(name = "POICapabilities", required = false) @param:Element(name = "POICapabilities", required = false)
    val poiCapabilities: String? = null,

    @SerializedName("POIProfile")
    @field:Element(name = "POIProfile", required = false) @param:Element(name = "POIProfile", required = false)
    val poiProfile: RTRSaleProfile? = null
)
