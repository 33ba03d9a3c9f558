/*
 * Response data with a result code, timestamp, terminal and merchant ids, and extra string pairs.
 */
package pl.dorlavio.payapp.app2app.domain

import java.util.Date

data class CancellationResponse(
    override val protocolVersion: Long,
    val resultCode: PaymentResponseResultCode,
    val dateTime: Date,
    val terminalId: String,
    val merchantId: String,
    val referenceNumber: Long?,
    val additionalData: Map<String, String>
) : PaymentResponse()
