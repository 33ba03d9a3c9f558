package pl.dorlavio.payapp.app2app.domain

import java.util.Date

/**
 * Response to a preauthorisation completion request.
 *
 * @param resultCode Result code of the request execution
 * @param dateTime Date and time of the response
 * @param terminalId Terminal identifier
 * @param merchantId Merchant identifier
 * @param isDcc Dynamic currency conversion was used during the transaction
 * @param preauthorizationId ID of the completed preauthorisation
 * @param referenceNumber Reference number of the transaction, if any
 * @param additionalData Additional data returned with the response
 */
data class PreauthorizationCompletionResponse(
    override val protocolVersion: Long,
    val resultCode: PaymentResponseResultCode,
    val dateTime: Date,
    val terminalId: String,
    val merchantId: String,
    val isDcc: Boolean,
    val preauthorizationId: String,
    val referenceNumber: Long?,
    val additionalData: Map<String, String>,
) : PaymentResponse()
