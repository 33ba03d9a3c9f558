package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * All three children are required, so a response lacking Response, SaleData or POIData fails XML
 * deserialization.
 */
@Root(name = "CardAcquisitionResponse")
data class RTRCardAcquisitionResponse(
    @SerializedName("Response")
    @Element(name = "Response", required = true) val response: RTRResponse,
    @SerializedName("SaleData")
    @Element(name = "SaleData", required = true) val saleData: RTRSaleData,
    @SerializedName("POIData")
    @Element(name = "POIData", required = true) val poiData: RTRPOIData
)
