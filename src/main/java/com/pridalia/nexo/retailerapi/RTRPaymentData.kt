package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Lists are inline, so repeated Instalment, CustomerOrder or PaymentInstrumentData elements sit
 * directly under PaymentData without a wrapper element; absent entries leave the list null rather
 * than empty. RequestedValidityDate is a single String element, and PaymentType and
 * SplitPaymentFlag are read from attributes, not child elements.
 */
@Root(name = "PaymentData")
data class RTRPaymentData(
	@field:Element(name = "CardAcquisitionReference", required = false) @param:Element(name = "CardAcquisitionReference", required = false)
	@SerializedName("CardAcquisitionReference")
	val cardAcquisitionReference: RTRCardAcquisitionReference? = null,

	@field:Element(name = "RequestedValidityDate", required = false) @param:Element(name = "RequestedValidityDate", required = false)
	@SerializedName("RequestedValidityDate")
	val requestedValidityDate: String? = null,

	@field:ElementList(entry = "Instalment", inline = true, required = false) @param:ElementList(entry = "Instalment", inline = true, required = false)
	@SerializedName("Instalment")
	val instalment: List<RTRInstalment>? = null,

	@field:ElementList(entry = "CustomerOrder", inline = true, required = false) @param:ElementList(entry = "CustomerOrder", inline = true, required = false)
	@SerializedName("CustomerOrder")
	val customerOrder: List<RTRCustomerOrder>? = null,

	@field:ElementList(entry = "PaymentInstrumentData", inline = true, required = false) @param:ElementList(entry = "PaymentInstrumentData", inline = true, required = false)
	@SerializedName("PaymentInstrumentData")
	val paymentInstrumentData: List<RTRPaymentInstrumentData>? = null,

	@field:Attribute(name = "PaymentType", required = false) @param:Attribute(name = "PaymentType", required = false)
	@SerializedName("PaymentType")
	val paymentType: RTRPaymentType? = null,

	@field:Attribute(name = "SplitPaymentFlag", required = false) @param:Attribute(name = "SplitPaymentFlag", required = false)
	@SerializedName("SplitPaymentFlag")
	val splitPaymentFlag: Boolean? = null,
)
