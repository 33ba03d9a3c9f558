/*
 * Carries a payment's acquirer data: MerchantID and AcquirerPOIID are required attributes,
 * AcquirerID an optional attribute, and AcquirerTransactionID and ApprovalCode optional child
 * elements, with matching Gson names.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Simple XML tells attributes from elements by annotation, not position, so AcquirerID is read
 * from the start tag though listed last; absent optional values stay null.
 */
@Root(name = "PaymentAcquirerData")
data class RTRPaymentAcquirerData(
	@field:Attribute(name = "MerchantID", required = true) @param:Attribute(name = "MerchantID", required = true)
	@SerializedName("MerchantID")
	val merchantId: String,

	@field:Attribute(name = "AcquirerPOIID", required = true) @param:Attribute(name = "AcquirerPOIID", required = true)
	@SerializedName("AcquirerPOIID")
	val acquirerPoiId: String,

	@field:Element(name = "AcquirerTransactionID", required = false) @param:Element(name = "AcquirerTransactionID", required = false)
	@SerializedName("AcquirerTransactionID")
	val acquuirerTransactionId: RTRAcquirerTransactionId? = null,

	@field:Element(name = "ApprovalCode", required = false) @param:Element(name = "ApprovalCode", required = false)
	@SerializedName("ApprovalCode")
	val approvalCode: String? = null,

	@field:Attribute(name = "AcquirerID", required = false) @param:Attribute(name = "AcquirerID", required = false)
	@SerializedName("AcquirerID")
	val acquirerId: String? = null,
)
