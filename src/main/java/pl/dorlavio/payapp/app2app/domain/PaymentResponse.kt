/*
 * Sealed root of all responses; each subtype must supply protocolVersion, the base's one field.
 */
package pl.dorlavio.payapp.app2app.domain

sealed class PaymentResponse {
    abstract val protocolVersion: Long
}
