package com.pridalia.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Provision status request class
 */
@Root(name = "ProvisionStatusRequest")
data class ProvisionStatusRequest(
    @SerializedName("Timestamp") @field:Element(name = "Timestamp", required = false) @param:Element(name = "Timestamp", required = false) val technicalUserName: String? = null
)
