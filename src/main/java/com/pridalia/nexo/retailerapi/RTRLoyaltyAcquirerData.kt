package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * identifier of the processing Loyalty Sending Entity (Acquirer or alternate loyalty host)
 */
@Root(name = "LoyaltyAcquirerData")
data class RTRLoyaltyAcquirerData (

    /**
     * approval code given by the PTLA in case of success authorisation of the transaction
     */
    @field:SerializedName("ApprovalCode")
    @field:Element(name = "ApprovalCode", required = false)
    @param:Element(name = "ApprovalCode", required = false)
    val approvalCode: String? = null,

    /**
     * identifier of the PTLA transaction
     */
    @field:SerializedName("LoyaltyTransactionID")
    @field:Element(name = "LoyaltyTransactionID", required = false)
    @param:Element(name = "LoyaltyTransactionID", required = false)
    val loyaltyTransactionId: RTRLoyaltyTransactionId? = null,

    /**
     * identifier of the Loyalty Acquirer Entity (Acquirer or alternate loyalty host)
     */
    @field:SerializedName("LoyaltyAcquirerID")
    @field:Attribute(name = "LoyaltyAcquirerID", required = false)
    @param:Attribute(name = "LoyaltyAcquirerID", required = false)
    val loyaltyAcquirerId: String? = null,

    /**
     * identifier of the PTLA transaction (used for host reconciliation)
     */
    @field:SerializedName("HostReconciliationID")
    @field:Attribute(name = "HostReconciliationID", required = false)
    @param:Attribute(name = "HostReconciliationID", required = false)
    val hostReconciliationId: String? = null

)
