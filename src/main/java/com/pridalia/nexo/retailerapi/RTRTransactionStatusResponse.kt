package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Represents a TransactionStatusResponse
 * @param response The result of the request
 * @param messageReference Optional reference to the message
 * @param repeatedMessageResponse Optional repeated message response
 * */

@Root(name = "TransactionStatusResponse")
data class RTRTransactionStatusResponse(
    @field:Element(name = "Response", required = true) @param:Element(name = "Response", required = true)
    @SerializedName(value = "Response") val response: RTRResponse,
    @field:Element(name = "MessageReference", required = false) @param:Element(name = "MessageReference", required = false)
    @SerializedName(value = "MessageReference") val messageReference: RTRMessageReference? = null,
    @field:Element(name = "RepeatedMessageResponse", required = false) @param:Element(name = "RepeatedMessageResponse", required = false)
    @SerializedName(value = "RepeatedMessageResponse") val repeatedMessageResponse: RTRRepeatedMessageResponse? = null
)
