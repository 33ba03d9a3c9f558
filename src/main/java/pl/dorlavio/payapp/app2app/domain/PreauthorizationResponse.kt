package pl.dorlavio.payapp.app2app.domain

import java.util.Date

/**
 * Returned after pre-authorization transaction.
 *
 * @property protocolVersion version of the protocol
 * @property resultCode transaction status
 * @property dateTime transaction date
 * @property terminalId terminal id
 * @property merchantId merchant id
 * @property isDcc if the transaction was processed using DCC
 * @property preauthorizationId pre-authorization ID
 * @property referenceNumber reference number
 * @property additionalData additional data
 */
data class PreauthorizationResponse(
    override val protocolVersion: Long,
    val resultCode: PaymentResponseResultCode,
    val dateTime: Date,
    val terminalId: String,
    val merchantId: String,
    val isDcc: Boolean,
    val preauthorizationId: String?,
    val referenceNumber: Long?,
    val additionalData: Map<String, String>
) : PaymentResponse()
