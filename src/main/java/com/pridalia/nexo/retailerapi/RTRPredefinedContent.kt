package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both attributes are optional and default to null, so an empty PredefinedContent element
 * deserializes without error.
 */
@Root(name = "PredefinedContent")
data class RTRPredefinedContent(

    @SerializedName("ReferenceID")
    @Attribute(name = "ReferenceID", required = false)
    val referenceId: String? = null,

    @SerializedName("Language")
    @Attribute(name = "Language", required = false)
    val language: String? = null
)
