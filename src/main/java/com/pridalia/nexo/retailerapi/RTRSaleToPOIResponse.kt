/*
 * Models the SaleToPOIResponse envelope that answers a request. It holds a mandatory message
 * header, optional response bodies and a security trailer kept as plain text. Each is mapped to
 * the same element name for Simple XML and for Gson.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "SaleToPOIResponse")
data class RTRSaleToPOIResponse(
    @SerializedName("MessageHeader")
    @field:Element(name = "MessageHeader", required = true)
    @param:Element(name = "MessageHeader", required = true)
    val messageHeader: RTRMessageHeader,
    @SerializedName("LoginResponse")
    @field:Element(name = "LoginResponse", required = false)
    @param:Element(name = "LoginResponse", required = false)
    val loginResponse: RTRLoginResponse? = null,
    @SerializedName("PaymentResponse")
    @field:Element(name = "PaymentResponse", required = false)
    @param:Element(name = "PaymentResponse", required = false)
    val paymentResponse: RTRPaymentResponse? = null,
    @SerializedName("CardAcquisitionResponse")
    @field:Element(name = "CardAcquisitionResponse", required = false)
    @param:Element(name = "CardAcquisitionResponse", required = false)
    val cardAcquisitionResponse: RTRCardAcquisitionResponse? = null,
    @SerializedName("ReversalResponse")
    @field:Element(name = "ReversalResponse", required = false)
    @param:Element(name = "ReversalResponse", required = false)
    val reversalResponse: RTRReversalResponse? = null,
    @SerializedName("SecurityTrailer")
    @field:Element(name = "SecurityTrailer", required = false)
    @param:Element(name = "SecurityTrailer", required = false)
    val securityTrailer: String? = null,
    @SerializedName("ReconciliationResponse")
    @field:Element(name = "ReconciliationResponse", required = false)
    @param:Element(name = "ReconciliationResponse", required = false)
    val reconciliationResponse: RTRReconciliationResponse? = null,
    @SerializedName("AuthorizationResponse")
    @field:Element(name = "AuthorizationResponse", required = false)
    @param:Element(name = "AuthorizationResponse", required = false)
    val authorizationResponse: RTRAuthorizationResponse? = null,
    @SerializedName("TransactionStatusResponse")
    @field:Element(name = "TransactionStatusResponse", required = false)
    @param:Element(name = "TransactionStatusResponse", required = false)
    val transactionStatusResponse: RTRTransactionStatusResponse? = null
)
