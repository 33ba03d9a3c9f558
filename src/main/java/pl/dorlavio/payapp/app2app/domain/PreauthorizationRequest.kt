package pl.dorlavio.payapp.app2app.domain

/**
 * Preauthorisation request.
 *
 * @param amount Transaction amount
 * @param transactionDescription Transaction description. Can be `null` if not required.
 * @param noPrintout Omit printing a receipt. Default is false.
 */
data class PreauthorizationRequest(
    val amount: Long,
    val transactionDescription: String?,
    val noPrintout: Boolean = false,
) : PaymentRequest()
