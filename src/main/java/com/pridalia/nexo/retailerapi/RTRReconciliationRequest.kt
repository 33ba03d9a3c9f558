/*
 * Describes a reconciliation request that can be read and written as XML through Simple XML and as
 * JSON through Gson. Only ReconciliationType is required. Acquirer IDs appear as repeated
 * AcquirerID elements with no wrapper element. POIReconciliationID is an optional attribute.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each annotation is repeated on the constructor parameter so Simple XML can build the read-only
 * properties through the constructor.
 */
@Root(name = "ReconciliationRequest")
data class RTRReconciliationRequest(
        @field:Attribute(name = "ReconciliationType", required = true) @param:Attribute(name = "ReconciliationType", required = true) @field:SerializedName("ReconciliationType") val reconciliationType: RTRReconciliationType,
        @field:ElementList(entry = "AcquirerID", inline = true, required = false) @param:ElementList(entry = "AcquirerID", inline = true, required = false) @field:SerializedName("AcquirerID") val acquirerID: List<String>? = null,
        @field:Attribute(name = "POIReconciliationID", required = false) @param:Attribute(name = "POIReconciliationID", required = false) @field:SerializedName("POIReconciliationID") val poiReconciliationId: String? = null)
