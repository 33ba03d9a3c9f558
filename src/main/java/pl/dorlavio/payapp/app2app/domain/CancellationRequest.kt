/*
 * Request data holding an amount and a reference number; noPrintout defaults to false.
 */
package pl.dorlavio.payapp.app2app.domain

data class CancellationRequest(
    val amount: Long,
    val referenceNumber: Long,
    val noPrintout: Boolean = false
) : PaymentRequest()
