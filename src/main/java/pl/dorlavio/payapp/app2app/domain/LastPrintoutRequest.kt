/*
 * Request with no parameters, declared as a singleton so every use shares one object.
 */
package pl.dorlavio.payapp.app2app.domain

object LastPrintoutRequest : PaymentRequest()
