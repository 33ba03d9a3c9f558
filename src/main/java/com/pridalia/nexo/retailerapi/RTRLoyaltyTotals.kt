package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * One totals line per transaction type; all three attributes are required, so XML lacking any of
 * them fails to parse.
 */
@Root(name = "LoyaltyTotals")
data class RTRLoyaltyTotals(
    /** Indicates the transaction type. */
    @SerializedName("TransactionType")
    @Attribute(name = "TransactionType", required = true)
    val transactionType: RTRTransactionType,

    /** Number of transactions. */
    @SerializedName("TransactionCount")
    @Attribute(name = "TransactionCount", required = true)
    val transactionCount: Int,

    /** Amount of all transactions. */
    @SerializedName("TransactionAmount")
    @Attribute(name = "TransactionAmount", required = true)
    val transactionAmount: BigDecimal
)
