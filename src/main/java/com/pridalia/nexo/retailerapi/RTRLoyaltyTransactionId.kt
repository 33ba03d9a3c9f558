/*
 * Identifies a loyalty transaction by its ID and creation time stamp, both held as plain strings
 * in JSON and XML.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * The time stamp is kept as text and never parsed; both attributes are required in XML.
 */
@Root(name = "LoyaltyTransactionID")
data class RTRLoyaltyTransactionId(
    /** Transaction Identifier. */
    @SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true) @param:Attribute(name = "TransactionID", required = true)
    val transactionID: String,

    /** Creation time stamp. */
    @SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true) @param:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
