/*
 * Carries rebate information: an optional total and label as child elements, plus any number of
 * per-item rebates, mapped the same way for XML and JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * totalRebate keeps the scale of its text, so 10.50 and 10.5 give unequal instances under
 * data-class equals. SaleItemRebate entries repeat inline with no wrapper element.
 */
@Root(name = "Rebates")
data class RTRRebates(

    @SerializedName("TotalRebate")
    @field:Element(name = "TotalRebate", required = false) @param:Element(name = "TotalRebate", required = false)
    val totalRebate: BigDecimal? = null,

    @SerializedName("RebateLabel")
    @field:Element(name = "RebateLabel", required = false) @param:Element(name = "RebateLabel", required = false)
    val rebateLabel: String? = null,

    @SerializedName("SaleItemRebate")
    @field:ElementList(entry = "SaleItemRebate", inline = true, required = false) @param:ElementList(entry = "SaleItemRebate", inline = true, required = false)
    val saleItemRebate: List<RTRSaleItemRebate>? = null
)
