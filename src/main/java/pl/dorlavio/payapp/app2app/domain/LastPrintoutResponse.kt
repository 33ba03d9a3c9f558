/*
 * Response that reports only a success flag plus the terminal and merchant ids.
 */
package pl.dorlavio.payapp.app2app.domain

data class LastPrintoutResponse(
    override val protocolVersion: Long,
    val isSuccess: Boolean,
    val terminalId: String,
    val merchantId: String
) : PaymentResponse()
