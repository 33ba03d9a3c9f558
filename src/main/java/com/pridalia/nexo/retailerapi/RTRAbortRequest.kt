/*
 * Abort request message mapped to the same names for Gson JSON and Simple XML. Both elements are
 * required, and the parameter annotations let Simple XML build it through the constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "AbortRequest")
data class RTRAbortRequest(
    @field:SerializedName("MessageReference")
    @field:Element(name = "MessageReference", required = true)
    @param:Element(name = "MessageReference", required = true)
    val messageReference: RTRMessageReference,

    @field:SerializedName("AbortReason")
    @field:Element(name = "AbortReason", required = true)
    @param:Element(name = "AbortReason", required = true)
    val abortReason: String
)
