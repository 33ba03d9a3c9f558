package pl.dorlavio.payapp.app2app.domain

/**
 * Initiates reconciliation with the host.
 */
object ReconciliationRequest : PaymentRequest()
