/*
 * Wraps a payment with receipt in the common step signature, charging a fixed amount in the
 * client's default currency.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.defaultCurrency
import io.renbeza.client.domain.amountOf

class PaymentStep : (Client, Long, Any?) -> Boolean? {

    override fun invoke(client: Client, requestCode: Long, produced: Any?): Boolean? =
            paymentSample(client, requestCode, produced)

    /**
     * Returns null without starting a payment when no default currency can be derived from the
     * capabilities; produced is ignored.
     */
    fun paymentSample(client: Client, requestCode: Long, produced: Any?): Boolean? =
            defaultCurrency(client.clientManager.capabilities)?.let { currency ->
                paymentTransactionWithReceiptSample(
                        client,
                        amountOf(100000L, currency),
                        requestCode = requestCode
                )
            }
}
