/*
 * Models the reply to a reconciliation request, readable as XML or JSON. It nests a required
 * Response element with the result and repeats the required ReconciliationType attribute. It may
 * list TransactionTotals entries inline with no wrapper element. A missing list or
 * POIReconciliationID stays null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Field and parameter annotations must name the same XML item, or Simple XML cannot match
 * constructor arguments to what it reads.
 */
@Root(name = "ReconciliationResponse")
data class RTRReconciliationResponse(
        @field:Element(name = "Response", required = true) @param:Element(name = "Response", required = true) @field:SerializedName("Response") val response: RTRResponse,
        @field:Attribute(name = "ReconciliationType", required = true) @param:Attribute(name = "ReconciliationType", required = true) @field:SerializedName("ReconciliationType") val reconciliationType: RTRReconciliationType,
        @field:ElementList(entry = "TransactionTotals", inline = true, required = false) @param:ElementList(entry = "TransactionTotals", inline = true, required = false) @field:SerializedName("TransactionTotals") val transactionTotals: List<RTRTransactionTotals>? = null,
        @field:Attribute(name = "POIReconciliationID", required = false) @param:Attribute(name = "POIReconciliationID", required = false) @field:SerializedName("POIReconciliationID") val poiReconciliationId: String? = null)
