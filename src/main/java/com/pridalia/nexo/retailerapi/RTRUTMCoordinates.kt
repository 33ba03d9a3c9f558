package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * @property utMZone UTM zone.
 * @property utMEastward UTM easting coordinate.
 * @property utMNorthward UTM northing coordinate.
 */
@Root(name = "UTMCoordinates")
data class RTRUTMCoordinates (

    @field:SerializedName("UTMZone")
    @field:Element(name = "UTMZone", required = false)
    @param:Element(name = "UTMZone", required = false)
    val utMZone: String? = null,

    @field:SerializedName("UTMEastward")
    @field:Element(name = "UTMEastward", required = false)
    @param:Element(name = "UTMEastward", required = false)
    val utMEastward: String? = null,

    @field:SerializedName("UTMNorthward")
    @field:Element(name = "UTMNorthward", required = false)
    @param:Element(name = "UTMNorthward", required = false)
    val utMNorthward: String? = null
)
