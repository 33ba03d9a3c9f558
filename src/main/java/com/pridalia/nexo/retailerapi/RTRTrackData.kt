package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Represents a TrackData element
 * @param trackNumb Track number
 * @param trackFormat The format in which the TrackData is encoded
 */
@Root(name = "TrackData")
data class RTRTrackData(
    @field:Element(name = "TrackNumb", required = false) @param:Element(name = "TrackNumb", required = false)
    @SerializedName(value = "TrackNumb") val trackNumb: Int? = null,
    @field:Element(name = "TrackFormat", required = false) @param:Element(name = "TrackFormat", required = false)
    @SerializedName(value = "TrackFormat") val trackFormat: String? = null
)
