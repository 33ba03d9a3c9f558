package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "AllowedProduct")
data class RTRAllowedProduct(
    @field:SerializedName("ProductLabel")
    @field:ElementList(entry = "ProductLabel", inline = true, required = false)
    @param:ElementList(entry = "ProductLabel", inline = true, required = false)
    val productLabel: String? = null,

    @field:SerializedName("AdditionalProductInfo")
    @field:ElementList(entry = "AdditionalProductInfo", inline = true, required = false)
    @param:ElementList(entry = "AdditionalProductInfo", inline = true, required = false)
    val additionalProductInfo: String? = null,

    @field:SerializedName("ProductCode")
    @field:Attribute(name = "ProductCode", required = false)
    @param:Attribute(name = "ProductCode", required = false)
    val productCode: String? = null,

    @field:SerializedName("EanUpc")
    @field:Attribute(name = "EanUpc", required = false)
    @param:Attribute(name = "EanUpc", required = false)
    val eanUpc: String? = null
)
