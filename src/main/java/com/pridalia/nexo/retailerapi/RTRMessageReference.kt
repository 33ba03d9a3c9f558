/*
 * Data class holding ServiceID, SaleID, POIID and an optional MessageCategory, which Gson maps to
 * JSON by their SerializedName keys and Simple XML maps to attributes of a MessageReference
 * element.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Field and param annotations carry the same names so Simple XML can read through the constructor.
 * When MessageCategory is absent, it stays null.
 */
@Root(name = "MessageReference")
data class RTRMessageReference(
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
        @SerializedName("MessageCategory")
        @field:Attribute(name = "MessageCategory", required = false)
        @param:Attribute(name = "MessageCategory", required = false)
        val messageCategory: RTRMessageCategory? = null) {
}
