/*
 * Response giving a success flag, amount, timestamp, reference number and ids, all non-null.
 */
package pl.dorlavio.payapp.app2app.domain

import java.util.Date

data class LastTransactionStatusResponse(
    override val protocolVersion: Long,
    val isSuccess: Boolean,
    val amount: Long,
    val dateTime: Date,
    val referenceNumber: Long,
    val terminalId: String,
    val merchantId: String
) : PaymentResponse()
