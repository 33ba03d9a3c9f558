/*
 * Holds the reply to a reversal, mapped to JSON by Gson and to XML by Simple XML under the
 * ReversalResponse root. Only the Response element is required. Sale data and POI data are
 * optional nested elements, and the reversed amount is an optional attribute that defaults to
 * null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "ReversalResponse")
data class RTRReversalResponse(
    @field:SerializedName("Response")
    @field:Element(name = "Response", required = true)
    @param:Element(name = "Response", required = true)
    val response: RTRResponse,

    @field:SerializedName("SaleData")
    @field:Element(name = "SaleData", required = false)
    @param:Element(name = "SaleData", required = false)
    val saleData: RTRSaleData? = null,

    @field:SerializedName("POIData")
    @field:Element(name = "POIData", required = false)
    @param:Element(name = "POIData", required = false)
    val poiData: RTRPOIData? = null,

    @field:SerializedName("ReversedAmount")
    @field:Attribute(name = "ReversedAmount", required = false)
    @param:Attribute(name = "ReversedAmount", required = false)
    val reversedAmount: BigDecimal? = null
)
