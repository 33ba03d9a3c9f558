/*
 * Points to predefined content by a reference identifier and a language, both stored as optional
 * XML attributes and JSON keys.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Either value may be absent, and a missing attribute leaves its property null rather than empty.
 */
@Root(name = "PredefinedContent")
data class RTRPredefinedContent(

    @SerializedName("ReferenceID")
    @field:Attribute(name = "ReferenceID", required = false) @param:Attribute(name = "ReferenceID", required = false)
    val referenceId: String? = null,

    @SerializedName("Language")
    @field:Attribute(name = "Language", required = false) @param:Attribute(name = "Language", required = false)
    val language: String? = null
)
