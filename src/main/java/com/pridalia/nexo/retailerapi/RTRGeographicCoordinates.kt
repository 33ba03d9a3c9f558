package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Containing the latitude and longitude values.
 */
@Root(name = "GeographicCoordinates") data class RTRGeographicCoordinates (
    @field:Element(name = "Latitude", required = false) @param:Element(name = "Latitude", required = false) @SerializedName("Latitude") val latitude: String? = null,
    @field:Element(name = "Longitude", required = false) @param:Element(name = "Longitude", required = false) @SerializedName("Longitude") val longitude: String? = null
)
