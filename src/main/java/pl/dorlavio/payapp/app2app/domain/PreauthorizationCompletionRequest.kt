package pl.dorlavio.payapp.app2app.domain

/**
 * Preauthorisation completion request.
 *
 * @param amount Final transaction amount
 * @param preauthorizationId ID of the preauthorisation to complete
 * @param noPrintout Omit printing a receipt. Default is false.
 */
data class PreauthorizationCompletionRequest(
    val amount: Long,
    val preauthorizationId: String,
    val noPrintout: Boolean = false,
) : PaymentRequest()
