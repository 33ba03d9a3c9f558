/*
 * Sealed root of all request types, so a when over it can be exhaustive without else.
 */
package pl.dorlavio.payapp.app2app.domain

sealed class PaymentRequest
