/*
 * Models the SaleToPOIRequest envelope as one immutable object that can be read and written as XML
 * through Simple XML and as JSON through Gson, using the same element names for both. The message
 * header is the only mandatory part. Each request body and the security trailer are nullable and
 * default to null, so a caller builds a message by naming only the header and the body it sends.
 * Nothing in this class limits how many bodies may be set at once.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "SaleToPOIRequest")
data class RTRSaleToPOIRequest(
    @SerializedName("MessageHeader")
    @field:Element(name = "MessageHeader", required = true)
    @param:Element(name = "MessageHeader", required = true)
    val messageHeader: RTRMessageHeader,
    @SerializedName("SecurityTrailer")
    @field:Element(name = "SecurityTrailer", required = false)
    @param:Element(name = "SecurityTrailer", required = false)
    val securityTrailer: String? = null,
    @field:Element(name = "LoginRequest", required = false)
    @param:Element(name = "LoginRequest", required = false)
    @SerializedName("LoginRequest")
    val loginRequest: RTRLoginRequest? = null,
    @field:Element(name = "PaymentRequest", required = false)
    @param:Element(name = "PaymentRequest", required = false)
    @SerializedName("PaymentRequest")
    val paymentRequest: RTRPaymentRequest? = null,
    @field:Element(name = "AbortRequest", required = false)
    @param:Element(name = "AbortRequest", required = false)
    @SerializedName("AbortRequest")
    val abortRequest: RTRAbortRequest? = null,
    @field:Element(name = "CardAcquisitionRequest", required = false)
    @param:Element(name = "CardAcquisitionRequest", required = false)
    @SerializedName("CardAcquisitionRequest")
    val cardAcquisitionRequest: RTRCardAcquisitionRequest? = null,
    @field:Element(name = "ReversalRequest", required = false)
    @param:Element(name = "ReversalRequest", required = false)
    @SerializedName("ReversalRequest")
    val reversalRequest: RTRReversalRequest? = null,
    @field:Element(name = "ReconciliationRequest", required = false)
    @param:Element(name = "ReconciliationRequest", required = false)
    @SerializedName("ReconciliationRequest")
    val reconciliationRequest: RTRReconciliationRequest? = null,
    @field:Element(name ="AuthorizationRequest", required = false)
    @param:Element(name = "AuthorizationRequest", required = false)
    @SerializedName("AuthorizationRequest")
    val authorizationRequest: RTRAuthorizationRequest? = null,
    @field:Element(name ="TransactionStatusRequest", required = false)
    @param:Element(name = "TransactionStatusRequest", required = false)
    @SerializedName("TransactionStatusRequest")
    val transactionStatusRequest: RTRTransactionStatusRequest? = null
)
