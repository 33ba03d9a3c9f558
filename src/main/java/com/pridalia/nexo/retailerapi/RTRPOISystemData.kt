/*
 * Maps the POISystemData XML element and its JSON form onto one immutable value whose four
 * children are all optional and default to null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property has the same Element annotation on both field and constructor parameter, so Simple
 * XML can fill the vals through the constructor; DateTime stays an unparsed string.
 */
@Root(name = "POISystemData")
data class RTRPOISystemData(
	@field:Element(name = "DateTime", required = false) @param:Element(name = "DateTime", required = false)
	@SerializedName("DateTime")
	val dateTime: String? = null,

	@field:Element(name = "POISoftware", required = false) @param:Element(name = "POISoftware", required = false)
	@SerializedName("POISoftware")
	val poiSoftware: RTRSaleSoftware? = null,

	@field:Element(name = "POITerminalData", required = false) @param:Element(name = "POITerminalData", required = false)
	@SerializedName("POITerminalData")
	val poiTerminalData: RTRPoiTerminalData? = null,

	@field:Element(name = "POIStatus", required = false) @param:Element(name = "POIStatus", required = false)
	@SerializedName("POIStatus")
	val poiStatus: RTRPoiStatus? = null,
)
