package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Information about original POI Transaction.
 *
 * @property poiTransactionId Transaction ID assigned by the POI to the original transaction.
 * @property approvalCode Approval Code assigned to original POI Transaction.
 * @property hostTransactionID Transaction Identifier as assigned by the host that processed the original POI
 * Transaction.
 * @property saleID Sale reference/identification assigned at the Sale System.
 * @property POIID Identification of the POI.
 * @property reuseCardDataFlag Flag indicating that the card data of the original POI Transaction is to be reused.
 * @property customerLanguage Customer's desired language.
 * @property acquirerID The acquirer identifier for the transaction.
 */
@Root(name = "OriginalPOITransaction")
data class RTROriginalPOITransaction(
    @SerializedName("POITransactionID")
    @field:Element(name = "POITransactionID", required = false)
    @param:Element(name = "POITransactionID", required = false)
    val poiTransactionId: RTRPOITransactionID? = null,

    @SerializedName("ApprovalCode")
    @field:Element(name = "ApprovalCode", required = false)
    @param:Element(name = "ApprovalCode", required = false)
    val approvalCode: String? = null,

    @SerializedName("HostTransactionID")
    @field:ElementList(
        inline = true,
        entry = "HostTransactionID",
        required = false
    )
    @param:ElementList(
        inline = true,
        entry = "HostTransactionID",
        required = false
    )
    val hostTransactionID: List<RTRHostTransactionID>? = null,

    @SerializedName("SaleID")
    @field:Attribute(name = "SaleID", required = false)
    @param:Attribute(name = "SaleID", required = false)
    val saleID: String? = null,

    @SerializedName("POIID")
    @field:Attribute(name = "POIID", required = false)
    @param:Attribute(name = "POIID", required = false)
    val POIID: String? = null,

    @SerializedName("ReuseCardDataFlag")
    @field:Attribute(name = "ReuseCardDataFlag", required = false)
    @param:Attribute(name = "ReuseCardDataFlag", required = false)
    val reuseCardDataFlag: Boolean? = null,

    @SerializedName("CustomerLanguage")
    @field:Attribute(name = "CustomerLanguage", required = false)
    @param:Attribute(name = "CustomerLanguage", required = false)
    val customerLanguage: String? = null,

    @SerializedName("AcquirerID")
    @field:Attribute(name = "AcquirerID", required = false)
    @param:Attribute(name = "AcquirerID", required = false)
    val acquirerID: String? = null,
)
