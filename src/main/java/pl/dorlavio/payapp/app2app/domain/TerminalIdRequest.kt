package pl.dorlavio.payapp.app2app.domain

/**
 * Model żądania id terminala płatniczego.
 */
object TerminalIdRequest : PaymentRequest()
