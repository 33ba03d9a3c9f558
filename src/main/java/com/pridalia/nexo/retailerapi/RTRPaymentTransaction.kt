/*
 * Binds a PaymentTransaction element that groups the requested amounts with optional child
 * elements and sale lines, read from XML by Simple XML and from JSON by Gson. Only AmountsReq is
 * required; every other child defaults to null when absent. The paired field and param annotations
 * let Simple XML fill the constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "PaymentTransaction")
data class RTRPaymentTransaction(

        @field:Element(name = "AmountsReq", required = true) @param:Element(name = "AmountsReq", required = true)
        @SerializedName("AmountsReq")
        val amountsReq: RTRAmountsReq,

        @field:Element(name = "OriginalPOITransaction", required = false) @param:Element(name = "OriginalPOITransaction", required = false)
        @SerializedName("OriginalPOITransaction")
        val originalPoiTransaction: RTROriginalPOITransaction? = null,

        @field:Element(name = "TransactionConditions", required = false) @param:Element(name = "TransactionConditions", required = false)
        @SerializedName("TransactionConditions")
        val transactionConditions: RTRTransactionConditions? = null,

        @field:ElementList(inline = true, entry = "SaleItem", required = false) @param:ElementList(inline = true, entry = "SaleItem", required = false)
        @SerializedName("SaleItem")
        val saleItem: List<RTRSaleItem>? = null)
