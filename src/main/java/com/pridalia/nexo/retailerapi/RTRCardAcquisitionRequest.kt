/*
 * Card acquisition request that pairs the sale system data with the transaction options, both as
 * child elements in XML and same-named keys in JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Neither property has a default, and required is true, so Simple XML rejects a document that
 * lacks either element.
 */
@Root(name = "CardAcquisitionRequest")
data class RTRCardAcquisitionRequest(
    /**
     * Sale System Data.
     */
    @SerializedName("SaleData")
    @field:Element(name = "SaleData", required = true) @param:Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,
    @SerializedName("CardAcquisitionTransaction")
    @field:Element(name = "CardAcquisitionTransaction", required = true) @param:Element(name = "CardAcquisitionTransaction", required = true)
    val cardAcquisitionTransaction: RTRCardAcquisitionTransaction
)
