package pl.dorlavio.payapp.app2app.domain

/**
 * Model odpowiedzi z id terminala.
 *
 * @property protocolVersion wersja protokołu,
 * @property terminalId id terminala.
 */
data class TerminalIdResponse(
    override val protocolVersion: Long,
    val terminalId: String
) : PaymentResponse()
