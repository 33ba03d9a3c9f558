package pl.dorlavio.payapp.app2app.domain

/**
 * Initiates refund with the provided [amount].
 *
 * @property amount amount of the refund
 * @property transactionDescription transaction description
 * @property noPrintout if set to true no printout will be printed
 */
data class RefundRequest(
    val amount: Long,
    val transactionDescription: String?,
    val noPrintout: Boolean = false
) : PaymentRequest()
