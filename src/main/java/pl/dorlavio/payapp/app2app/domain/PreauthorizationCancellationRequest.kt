/*
 * Like CancellationRequest, but identifies its target by a string preauthorizationId.
 */
package pl.dorlavio.payapp.app2app.domain

data class PreauthorizationCancellationRequest(
    val amount: Long,
    val preauthorizationId: String,
    val noPrintout: Boolean = false
) : PaymentRequest()
