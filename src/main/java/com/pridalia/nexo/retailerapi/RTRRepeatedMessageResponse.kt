/*
 * Wraps a repeated response as a full message with two required parts: the message header and the
 * body holding the repeated reply. Simple XML fails to read the element if either part is absent.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both children are required, and they are referenced by fully qualified names that resolve to
 * this same package.
 */
@Root(name = "RepeatedMessageResponse")
data class RTRRepeatedMessageResponse(
        @field:Element(name = "MessageHeader", required = true) @param:Element(name = "MessageHeader", required = true) @field:SerializedName("MessageHeader") val messageHeader: com.pridalia.nexo.retailerapi.RTRMessageHeader,
        @field:Element(name = "RepeatedResponseMessageBody", required = true) @param:Element(name = "RepeatedResponseMessageBody", required = true) @field:SerializedName("RepeatedResponseMessageBody") val repeatedResponseMessageBody: com.pridalia.nexo.retailerapi.RTRRepeatedResponseMessageBody)
