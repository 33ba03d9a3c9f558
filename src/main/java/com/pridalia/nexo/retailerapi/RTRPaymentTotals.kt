/*
 * Binds a PaymentTotals XML element and its JSON form, holding one total per transaction type: how
 * many transactions there were and their summed amount. All three attributes are required, so
 * reading XML with any of them missing fails.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import java.math.BigDecimal

@Root(name = "PaymentTotals")
data class RTRPaymentTotals(

        @field:Attribute(name = "TransactionType", required = true) @param:Attribute(name = "TransactionType", required = true)
        @SerializedName("TransactionType")
        val transactionType: RTRTransactionType,

        @field:Attribute(name = "TransactionCount", required = true) @param:Attribute(name = "TransactionCount", required = true)
        @SerializedName("TransactionCount")
        val transactionCount: Int,

        @field:Attribute(name = "TransactionAmount", required = true) @param:Attribute(name = "TransactionAmount", required = true)
        @SerializedName("TransactionAmount")
        val transactionAmount: BigDecimal)
