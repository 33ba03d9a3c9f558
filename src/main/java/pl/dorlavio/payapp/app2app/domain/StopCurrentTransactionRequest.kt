package pl.dorlavio.payapp.app2app.domain

/**
 * Model żądania zatrzymania bieżącej transakcji płatniczej.
 */
object StopCurrentTransactionRequest : PaymentRequest()
