package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Sensitive mobile data has been transported 'in the clear' from the input device to the application. Used if Mobile Data is not provided in encrypted form.
 * @property msisdn Unique value used as the primary mobile user number.
 * @property imsi Unique value used to identify mobile user.
 * @property imei Unique value which identifies mobile device.
 */
@Root(name = "SensitiveMobileData")
data class RTRSensitiveMobileData(
    @SerializedName("MSISDN")
    @field:Attribute(name = "MSISDN", required = true)
    @param:Attribute(name = "MSISDN", required = true)
    val msisdn: String,

    @SerializedName("IMSI")
    @field:Attribute(name = "IMSI", required = false)
    @param:Attribute(name = "IMSI", required = false)
    val imsi: String? = null,

    @SerializedName("IMEI")
    @field:Attribute(name = "IMEI", required = false)
    @param:Attribute(name = "IMEI", required = false)
    val imei: String? = null
)
