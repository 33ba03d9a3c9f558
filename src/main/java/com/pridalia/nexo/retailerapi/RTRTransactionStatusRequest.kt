package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Represents a TransactionStatusRequest
 * @param messageReference Reference to the message whose status is requested
 */
@Root(name = "TransactionStatusRequest")
data class RTRTransactionStatusRequest @JvmOverloads constructor(
    @field:Element(name = "MessageReference", required = false) @param:Element(name = "MessageReference", required = false)
    @SerializedName(value = "MessageReference") val messageReference: RTRMessageReference? = null
)
