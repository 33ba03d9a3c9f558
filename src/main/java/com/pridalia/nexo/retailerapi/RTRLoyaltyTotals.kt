/*
 * Carries one row of loyalty totals: the count and summed amount for a single transaction type,
 * read from JSON by Gson and from XML by Simple XML through the constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * All three values are required XML attributes with no defaults, so Simple XML rejects a
 * LoyaltyTotals element that lacks any of them.
 */
@Root(name = "LoyaltyTotals")
data class RTRLoyaltyTotals(
    /** Indicates the transaction type. */
    @SerializedName("TransactionType")
    @field:Attribute(name = "TransactionType", required = true) @param:Attribute(name = "TransactionType", required = true)
    val transactionType: RTRTransactionType,

    /** Number of transactions. */
    @SerializedName("TransactionCount")
    @field:Attribute(name = "TransactionCount", required = true) @param:Attribute(name = "TransactionCount", required = true)
    val transactionCount: Int,

    /** Amount of all transactions. */
    @SerializedName("TransactionAmount")
    @field:Attribute(name = "TransactionAmount", required = true) @param:Attribute(name = "TransactionAmount", required = true)
    val transactionAmount: BigDecimal
)
