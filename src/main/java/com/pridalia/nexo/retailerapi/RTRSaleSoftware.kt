/*
 * Describes the sale software with five string values, each mapped to the same name as a JSON key
 * through Gson and as an XML attribute through Simple XML. Each name is set on both the field and
 * the constructor parameter, so Simple XML can write from the fields and build an instance through
 * the constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute

/**
 * ApplicationName, SoftwareVersion and CertificationCode are required, so XML without any of them
 * fails to read. The other two default to null and may be left out.
 */
data class RTRSaleSoftware(
    @SerializedName("ApplicationName")
    @field:Attribute(name = "ApplicationName", required = true)
    @param:Attribute(name = "ApplicationName", required = true)
    val applicationName: String,

    @SerializedName("SoftwareVersion")
    @field:Attribute(name = "SoftwareVersion", required = true)
    @param:Attribute(name = "SoftwareVersion", required = true)
    val softwareVersion: String,

    @SerializedName("CertificationCode")
    @field:Attribute(name = "CertificationCode", required = true)
    @param:Attribute(name = "CertificationCode", required = true)
    val certificationCode: String,

    @SerializedName("ManufacturerID")
    @field:Attribute(name = "ManufacturerID", required = false)
    @param:Attribute(name = "ManufacturerID", required = false)
    val manufacturerID: String? = null,

    @SerializedName("ProviderIdentification")
    @field:Attribute(name = "ProviderIdentification", required = false)
    @param:Attribute(name = "ProviderIdentification", required = false)
    val providerIdentification: String? = null,
)
