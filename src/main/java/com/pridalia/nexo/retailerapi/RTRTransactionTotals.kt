/*
 * Describes one TransactionTotals record so the same object can be read and written as JSON
 * through Gson and as XML through Simple XML. Each property carries a Gson name plus matching
 * Simple XML field and constructor-parameter annotations, so Simple XML can fill the immutable
 * data class through its constructor using the same names it writes. PaymentInstrumentType is the
 * only required attribute; every other attribute and both lists are optional and default to null
 * when absent.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The two lists are inline, so their entries appear as repeated PaymentTotals or LoyaltyTotals
 * child elements directly under TransactionTotals, with no wrapping element. For example, three
 * PaymentTotals children read into a three-item paymentTotals list, while none leave it null. All
 * other values sit in attributes of the root element. paymentInstrumentType has no default, so it
 * must be passed whenever one is built in code.
 */
@Root(name = "TransactionTotals")
data class RTRTransactionTotals (

    @field:SerializedName("PaymentInstrumentType")
    @field:Attribute(name = "PaymentInstrumentType", required = true)
    @param:Attribute(name = "PaymentInstrumentType", required = true)
    val paymentInstrumentType: RTRPaymentInstrumentType,

    @field:SerializedName("PaymentTotals")
    @field:ElementList(entry = "PaymentTotals", inline = true, required = false)
    @param:ElementList(entry = "PaymentTotals", inline = true, required = false)
    val paymentTotals: List<RTRPaymentTotals>? = null,

    @field:SerializedName("LoyaltyTotals")
    @field:ElementList(entry = "LoyaltyTotals", inline = true, required = false)
    @param:ElementList(entry = "LoyaltyTotals", inline = true, required = false)
    val loyaltyTotals: List<RTRLoyaltyTotals>? = null,

    @field:SerializedName("AcquirerID")
    @field:Attribute(name = "AcquirerID", required = false)
    @param:Attribute(name = "AcquirerID", required = false)
    val acquirerId: String? = null,

    @field:SerializedName("ErrorCondition")
    @field:Attribute(name = "ErrorCondition", required = false)
    @param:Attribute(name = "ErrorCondition", required = false)
    val errorCondition: com.pridalia.nexo.retailerapi.RTRErrorConditionType? = null,

    @field:SerializedName("HostReconciliationID")
    @field:Attribute(name = "HostReconciliationID", required = false)
    @param:Attribute(name = "HostReconciliationID", required = false)
    val hostReconciliationID: String? = null,

    @field:SerializedName("CardBrand")
    @field:Attribute(name = "CardBrand", required = false)
    @param:Attribute(name = "CardBrand", required = false)
    val cardBrand: String? = null,

    @field:SerializedName("POIID")
    @field:Attribute(name = "POIID", required = false)
    @param:Attribute(name = "POIID", required = false)
    val poiId: String? = null,

    @field:SerializedName("SaleID")
    @field:Attribute(name = "SaleID", required = false)
    @param:Attribute(name = "SaleID", required = false)
    val saleID: String? = null,

    @field:SerializedName("OperatorID")
    @field:Attribute(name = "OperatorID", required = false)
    @param:Attribute(name = "OperatorID", required = false)
    val operatorID: String? = null,

    @field:SerializedName("TotalsGroupID")
    @field:Attribute(name = "TotalsGroupID", required = false)
    @param:Attribute(name = "TotalsGroupID", required = false)
    val totalsGroupID: String? = null,

    @field:SerializedName("PaymentCurrency")
    @field:Attribute(name = "PaymentCurrency", required = false)
    @param:Attribute(name = "PaymentCurrency", required = false)
    val paymentCurrency: String? = null,

    @field:SerializedName("LoyaltyUnit")
    @field:Attribute(name = "LoyaltyUnit", required = false)
    @param:Attribute(name = "LoyaltyUnit", required = false)
    val loyaltyUnit: com.pridalia.nexo.retailerapi.RTRLoyaltyUnit? = null,

    @field:SerializedName("LoyaltyCurrency")
    @field:Attribute(name = "LoyaltyCurrency", required = false)
    @param:Attribute(name = "LoyaltyCurrency", required = false)
    val loyaltyCurrency: String? = null
)
