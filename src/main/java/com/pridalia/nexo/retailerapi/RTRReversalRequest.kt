/*
 * Holds a reversal request that can be written and read both as JSON, through Gson's
 * SerializedName, and as XML, through Simple XML. The original POI transaction and the optional
 * sale data are nested elements. Every other value is an attribute of the ReversalRequest root.
 * The original transaction, reason, start date and forecasted amount are required, and the other
 * properties default to null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property is annotated on both the field and the constructor parameter. Simple XML uses the
 * parameter annotations to call this constructor when reading, and it expects their names and
 * required flags to match the field annotations, so change both together. Setting required to
 * false lets an attribute or element be absent. startDate is kept as an unparsed string.
 */
@Root(name = "ReversalRequest")
data class RTRReversalRequest(
    @field:SerializedName("OriginalPOITransaction")
    @field:Element(name = "OriginalPOITransaction", required = true)
    @param:Element(name = "OriginalPOITransaction", required = true)
    val originalPoiTransaction: RTROriginalPOITransaction,

    @field:SerializedName("ReversalReason")
    @field:Attribute(name = "ReversalReason", required = true)
    @param:Attribute(name = "ReversalReason", required = true)
    val reversalReason: RTRReversalReason,

    @field:SerializedName("StartDate")
    @field:Attribute(name = "StartDate", required = true)
    @param:Attribute(name = "StartDate", required = true)
    val startDate: String,

    @field:SerializedName("ForecastedAmount")
    @field:Attribute(name = "ForecastedAmount", required = true)
    @param:Attribute(name = "ForecastedAmount", required = true)
    val forecastedAmount: BigDecimal,

    @field:SerializedName("SaleData")
    @field:Element(name = "SaleData", required = false)
    @param:Element(name = "SaleData", required = false)
    val saleData: RTRSaleData? = null,

    @field:SerializedName("ReversedAmount")
    @field:Attribute(name = "ReversedAmount", required = false)
    @param:Attribute(name = "ReversedAmount", required = false)
    val reversedAmount: BigDecimal? = null,

    @field:SerializedName("CustomerOrder")
    @field:Attribute(name = "CustomerOrder", required = false)
    @param:Attribute(name = "CustomerOrder", required = false)
    val customerOrder: String? = null,

    @field:SerializedName("CustomerOrderID")
    @field:Attribute(name = "CustomerOrderID", required = false)
    @param:Attribute(name = "CustomerOrderID", required = false)
    val customerOrderId: String? = null,

    @field:SerializedName("OpenOrderState")
    @field:Attribute(name = "OpenOrderState", required = false)
    @param:Attribute(name = "OpenOrderState", required = false)
    val openOrderState: Boolean? = null,

    @field:SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @param:Attribute(name = "Currency", required = false)
    val currency: String? = null,

    @field:SerializedName("AdditionalInformation")
    @field:Attribute(name = "AdditionalInformation", required = false)
    @param:Attribute(name = "AdditionalInformation", required = false)
    val additionalInformation: String? = null,
)
