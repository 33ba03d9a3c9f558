/*
 * Allowed product entry mapped for JSON and Simple XML. Label and additional info become child
 * elements, while ProductCode and EanUpc become attributes of the AllowedProduct element.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every property is optional and defaults to null, so an empty AllowedProduct element still
 * deserialises.
 */
@Root(name = "AllowedProduct")
data class RTRAllowedProduct(
    @field:SerializedName("ProductLabel")
    @field:Element(name = "ProductLabel", required = false)
    @param:Element(name = "ProductLabel", required = false)
    val productLabel: String? = null,

    @field:SerializedName("AdditionalProductInfo")
    @field:Element(name = "AdditionalProductInfo", required = false)
    @param:Element(name = "AdditionalProductInfo", required = false)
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
