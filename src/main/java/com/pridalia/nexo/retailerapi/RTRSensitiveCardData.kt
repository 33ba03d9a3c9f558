package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Sensitive Card data has been transported 'in the clear' from the input device to the application. Used if Card Data is not provided in encrypted form.
 * @property trackData Track data from card reader, never empty if occurs. This track data may have been encrypted
 * @property PAN Card Primary Account Number
 * @property cardSeqNumb A Card Sequence Number
 * @property expiryDate The expiration date of the payment card
 */
@Root(name = "SensitiveCardData")
data class RTRSensitiveCardData(
    @SerializedName("TrackData")
    @field:Element(name = "TrackData", required = false)
    @param:Element(name = "TrackData", required = false)
    val trackData: String? = null,

    @SerializedName("PAN")
    @field:Attribute(name = "PAN", required = false)
    @param:Attribute(name = "PAN", required = false)
    val PAN: String? = null,

    @SerializedName("CardSeqNumb")
    @field:Attribute(name = "CardSeqNumb", required = false)
    @param:Attribute(name = "CardSeqNumb", required = false)
    val cardSeqNumb: String? = null,

    @SerializedName("ExpiryDate")
    @field:Attribute(name = "ExpiryDate", required = false)
    @param:Attribute(name = "ExpiryDate", required = false)
    val expiryDate: String? = null
)
