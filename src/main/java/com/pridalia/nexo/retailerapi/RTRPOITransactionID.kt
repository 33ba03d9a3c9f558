package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both attributes are required, so Simple XML rejects a POITransactionID element missing either
 * one rather than producing a partial instance.
 */
@Root(name = "POITransactionID")
data class RTRPOITransactionID(
	@Attribute(name = "TransactionID", required = true)
	@SerializedName("TransactionID")
	val transactionID: String,

	@Attribute(name = "TimeStamp", required = true)
	@SerializedName("TimeStamp")
	val timeStamp: String,
)
