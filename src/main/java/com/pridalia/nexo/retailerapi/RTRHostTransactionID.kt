package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * A unique transaction identifier provided by the Host.
 */
@Root(name = "HostTransactionID") data class RTRHostTransactionID (
    /**
     * The reference provided by the Host.
     */@field:Attribute(name = "TransactionID", required = true) @param:Attribute(name = "TransactionID", required = true) @SerializedName("TransactionID") val transactionID: String,
    /**
     * The timestamp of the Host reference.
     */@field:Attribute(name = "TimeStamp", required = true) @param:Attribute(name = "TimeStamp", required = true) @SerializedName("TimeStamp") val timeStamp: String
)
