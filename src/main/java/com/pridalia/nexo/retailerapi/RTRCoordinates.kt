/*
 * Holds an X/Y pair as two required XML attributes and JSON fields; both stay strings, so nothing
 * here parses or range-checks them as numbers.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute

data class RTRCoordinates(
    @field:Attribute(name = "X", required = true) @param:Attribute(name = "X", required = true)
    @SerializedName("X")
    val x: String,
    @field:Attribute(name = "Y", required = true) @param:Attribute(name = "Y", required = true)
    @SerializedName("Y")
    val y: String
)
