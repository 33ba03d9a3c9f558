/*
 * Acquirer transaction identifier written as JSON fields and as required attributes of an
 * AcquirerTransactionID element. Both values stay plain strings, including the timestamp.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "AcquirerTransactionID")
data class RTRAcquirerTransactionId(
    @field:SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true)
    @param:Attribute(name = "TransactionID", required = true)
    val transactionID: String,

    @field:SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true)
    @param:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
