/*
 * Reference to an earlier card acquisition, carried as two XML attributes with matching JSON keys.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both values stay plain strings, so the timestamp is not parsed. Since each attribute is
 * required, XML lacking either one fails to deserialise.
 */
@Root(name = "CardAcquisitionReference")
data class RTRCardAcquisitionReference(
    @SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true) @param:Attribute(name = "TransactionID", required = true) val transactionID: String,
    @SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true) @param:Attribute(name = "TimeStamp", required = true) val timeStamp: String,
)
