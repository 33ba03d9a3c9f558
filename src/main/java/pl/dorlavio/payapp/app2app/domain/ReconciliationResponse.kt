package pl.dorlavio.payapp.app2app.domain

/**
 * Returned after reconciliation process.
 *
 * @property protocolVersion version of the protocol
 * @property resultCode reconciliation transaction status
 * @property terminalId terminal id
 * @property merchantId merchant id
 */
data class ReconciliationResponse(
    override val protocolVersion: Long,
    val resultCode: ReconciliationResultCode,
    val terminalId: String,
    val merchantId: String
) : PaymentResponse()
