package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Represents a TrackData element
 * @param trackNumb Track number
 * @param trackFormat The format in which the TrackData is encoded
 */
@Root(name = "TrackData")
data class RTRTrackData(
    @field:ElementList(entry = "TrackNumb", required = false, inline = true) @param:ElementList(entry = "TrackNumb", required = false, inline = true)
    @SerializedName(value = "TrackNumb") val trackNumb: Int? = null,
    @field:ElementList(entry = "TrackFormat", required = false, inline = true) @param:ElementList(entry = "TrackFormat", required = false, inline = true)
    @SerializedName(value = "TrackFormat") val trackFormat: String? = null
)
