/*
 * Data class for a message header, which Gson maps to JSON through its SerializedName keys and
 * Simple XML maps to attributes of a MessageHeader element. Its class, category and type are
 * enums, and the transformers in this package write and read them as the enums' value strings.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Each property has both field and param Attribute targets, so Simple XML can build the object
 * through the constructor and also write it from the fields, and the names on the two targets must
 * be the same. Six attributes are required. ProtocolVersion and DeviceID are optional and stay
 * null when they are absent.
 */
@Root(name = "MessageHeader")
data class RTRMessageHeader(
        @SerializedName("MessageClass")
        @field:Attribute(name = "MessageClass", required = true)
        @param:Attribute(name = "MessageClass", required = true)
        val messageClass: RTRMessageClass,
        @SerializedName("MessageCategory")
        @field:Attribute(name = "MessageCategory", required = true)
        @param:Attribute(name = "MessageCategory", required = true)
        val messageCategory: RTRMessageCategory,
        @SerializedName("MessageType")
        @field:Attribute(name = "MessageType", required = true)
        @param:Attribute(name = "MessageType", required = true)
        val messageType: RTRMessageType,
        @SerializedName("ServiceID")
        @field:Attribute(name = "ServiceID", required = true)
        @param:Attribute(name = "ServiceID", required = true)
        val serviceId: String,
        @SerializedName("SaleID")
        @field:Attribute(name = "SaleID", required = true)
        @param:Attribute(name = "SaleID", required = true)
        val saleId: String,
        @SerializedName("POIID")
        @field:Attribute(name = "POIID", required = true)
        @param:Attribute(name = "POIID", required = true)
        val poiId: String,
        @SerializedName("ProtocolVersion")
        @field:Attribute(name = "ProtocolVersion", required = false)
        @param:Attribute(name = "ProtocolVersion", required = false)
        val protocolVersion: String? = null,
        @SerializedName("DeviceID")
        @field:Attribute(name = "DeviceID", required = false)
        @param:Attribute(name = "DeviceID", required = false)
        val deviceId: String? = null) {
}
