package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Containing a list of geographic and/or UTM coordinates for the transaction chunks.
 */
@Root(name = "Geolocation") data class RTRGeolocation (
    @field:ElementList(entry = "GeographicCoordinates", inline = true, required = false) @param:ElementList(entry = "GeographicCoordinates", inline = true, required = false) @SerializedName("GeographicCoordinates") val geographicCoordinates: List<RTRGeographicCoordinates>? = null,
    @field:ElementList(entry = "UTMCoordinates", inline = true, required = false) @param:ElementList(entry = "UTMCoordinates", inline = true, required = false) @SerializedName("UTMCoordinates") val utMCoordinates: List<RTRUTMCoordinates>? = null
)
