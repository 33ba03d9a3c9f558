/*
 * Carries an optional POI transaction ID element and an optional POI reconciliation ID attribute,
 * mapped for both XML and Gson JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Neither part is required, so either may be missing from XML or JSON and is then null.
 */
@Root(name = "POIData")
data class RTRPOIData(
		@field:Element(name = "POITransactionID", required = false) @param:Element(name = "POITransactionID", required = false)
		@SerializedName("POITransactionID")
		val poiTransactionId: RTRSaleTransactionID? = null,

		@field:Attribute(name = "POIReconciliationID", required = false) @param:Attribute(name = "POIReconciliationID", required = false)

		@SerializedName("POIReconciliationID")
		val poiReconciliationId: String? = null
)
