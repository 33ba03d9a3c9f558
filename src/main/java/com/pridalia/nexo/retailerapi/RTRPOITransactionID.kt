/*
 * Holds a POITransactionID as two XML attributes, read by Gson under the same names.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both attributes are required, so Simple XML rejects an element missing either one.
 */
@Root(name = "POITransactionID")
data class RTRPOITransactionID(
	@field:Attribute(name = "TransactionID", required = true) @param:Attribute(name = "TransactionID", required = true)
	@SerializedName("TransactionID")
	val transactionID: String,

	@field:Attribute(name = "TimeStamp", required = true) @param:Attribute(name = "TimeStamp", required = true)
	@SerializedName("TimeStamp")
	val timeStamp: String,
)
