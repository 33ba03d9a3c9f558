package pl.dorlavio.payapp.app2app.domain

import java.util.Date

/**
 * Response to a preauthorisation cancellation request.
 *
 * @param resultCode Result code of the request execution
 * @param dateTime Date and time of the response
 * @param terminalId Terminal identifier
 * @param merchantId Merchant identifier
 * @param preauthorizationId ID of the preauthorisation that was cancelled
 * @param referenceNumber Reference number of the transaction, if any
 * @param additionalData Additional data returned with the response
 */
data class PreauthorizationCancellationResponse(
    override val protocolVersion: Long,
    val resultCode: PaymentResponseResultCode,
    val dateTime: Date,
    val terminalId: String,
    val merchantId: String,
    val preauthorizationId: String,
    val referenceNumber: Long?,
    val additionalData: Map<String, String>,
) : PaymentResponse()
