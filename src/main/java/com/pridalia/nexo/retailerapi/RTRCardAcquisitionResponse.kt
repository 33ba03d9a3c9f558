/*
 * Card acquisition reply that holds the result, the sale data and the terminal data, each a
 * required XML child element and a same-named JSON key.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Gson ignores Kotlin nullability, so JSON missing one of these keys can still leave a non-null
 * property null.
 */
@Root(name = "CardAcquisitionResponse")
data class RTRCardAcquisitionResponse(
    @SerializedName("Response")
    @field:Element(name = "Response", required = true) @param:Element(name = "Response", required = true) val response: RTRResponse,
    @SerializedName("SaleData")
    @field:Element(name = "SaleData", required = true) @param:Element(name = "SaleData", required = true) val saleData: RTRSaleData,
    @SerializedName("POIData")
    @field:Element(name = "POIData", required = true) @param:Element(name = "POIData", required = true) val poiData: RTRPOIData
)
