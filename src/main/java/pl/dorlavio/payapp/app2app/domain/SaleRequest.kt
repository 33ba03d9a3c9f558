package pl.dorlavio.payapp.app2app.domain

/**
 * Initiates sale with the provided [amount].
 *
 * @property amount amount of the payment
 * @property amountTip amount of extra tip
 * @property amountCashback amount of cashback
 * @property transactionDescription transaction description
 * @property noPrintout if set to true no receipt printout will be printed
 */
data class SaleRequest(
    val amount: Long,
    val amountTip: Long? = null,
    val amountCashback: Long? = null,
    val transactionDescription: String? = null,
    val noPrintout: Boolean = false
) : PaymentRequest()
