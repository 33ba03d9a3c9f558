package pl.dorlavio.payapp.app2app.connection

/**
 * Intent action used to bind the payment service.
 */
internal const val PEP_INTEGRATION_INTENT_ACTION = "pl.dorlavio.payapp.app2app.PEP_INTEGRATION_PAYMENT"

// Bundle keys attached to every request message
internal const val PROTOCOL_VERSION = "PROTOCOL_VERSION"
internal const val APPLICATION_PACKAGE = "APPLICATION_PACKAGE"
