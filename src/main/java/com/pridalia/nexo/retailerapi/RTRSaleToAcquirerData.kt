/*
 * Holds an optional PoNumber, written as a child element of SaleToAcquirerData in XML and as a key
 * of the same name in JSON. A null value is left out.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "SaleToAcquirerData")
data class RTRSaleToAcquirerData(
    @SerializedName("PoNumber")
    @field:Element(name = "PoNumber", required = false)
    @param:Element(name = "PoNumber", required = false)
    val poNumber: String? = null,
)
