/*
 * Signature captured on the terminal, serialised to JSON by Gson and to XML by Simple XML. Its two
 * coordinate lists appear as repeated inline AreaSize and SignaturePoint elements, and either may
 * be absent, which leaves it null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Annotations are repeated on field and constructor parameter so Simple XML can fill the read-only
 * properties through the constructor.
 */
@Root(name = "CapturedSignature")
data class RTRCapturedSignature(
    /**
     * Signature area size
     */
    @SerializedName("AreaSize")
    @field:ElementList(inline = true, entry = "AreaSize", required = false) @param:ElementList(inline = true, entry = "AreaSize", required = false)
    val areaSize: List<RTRCoordinates>? = null,
    /**
     * Coordinates of the signature points.
     */
    @SerializedName("SignaturePoint")
    @field:ElementList(inline = true, entry = "SignaturePoint", required = false) @param:ElementList(inline = true, entry = "SignaturePoint", required = false)
    val signaturePoint: List<RTRCoordinates>? = null

)
