package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Mobile data, serialized as the MobileData element.
 *
 * @property mobileCountryCode Mobile country code.
 * @property geolocation Geographical location data of the mobile device, if available.
 * @property protectedMobileData Protected (confidential) part of the mobile data.
 * @property sensitiveMobileData Mobile data of a sensitive nature.
 * @property mobileNetworkCode Mobile network code.
 * @property maskedMSISDN Mobile Subscription Identification Number (MSISDN) in masked form.
 */
@Root(name = "MobileData")
data class RTRMobileData(
    @SerializedName("MobileCountryCode")
    @field:Element(name = "MobileCountryCode", required = false)
    @param:Element(name = "MobileCountryCode", required = false)
    val mobileCountryCode: String? = null,

    @SerializedName("Geolocation")
    @field:Element(name = "Geolocation", required = false)
    @param:Element(name = "Geolocation", required = false)
    val geolocation: RTRGeolocation? = null,

    @SerializedName("ProtectedMobileData")
    @field:Element(name = "ProtectedMobileData", required = false)
    @param:Element(name = "ProtectedMobileData", required = false)
    val protectedMobileData: String? = null,

    @SerializedName("SensitiveMobileData")
    @field:Element(name = "SensitiveMobileData", required = false)
    @param:Element(name = "SensitiveMobileData", required = false)
    val sensitiveMobileData: RTRSensitiveMobileData? = null,

    @SerializedName("MobileNetworkCode")
    @field:Attribute(name = "MobileNetworkCode", required = false)
    @param:Attribute(name = "MobileNetworkCode", required = false)
    val mobileNetworkCode: String? = null,

    @SerializedName("MaskedMSISDN")
    @field:Attribute(name = "MaskedMSISDN", required = false)
    @param:Attribute(name = "MaskedMSISDN", required = false)
    val maskedMSISDN: String? = null,
)
