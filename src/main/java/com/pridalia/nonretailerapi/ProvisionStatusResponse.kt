/*
 * Holds the provisioned flag, mapped from "Provisioned" for both Gson JSON and Simple XML.
 */
package com.pridalia.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element

data class ProvisionStatusResponse (
    @field:SerializedName("Provisioned")
    @field:Element(name = "Provisioned")
    @param:Element(name = "Provisioned")
    val provisioned: kotlin.Boolean
)
