/*
 * Wraps cancellation in the common step signature: it cancels the transaction produced by the
 * previous step unless that transaction was declined.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates

class CancelStep : (Client, Long, Any?) -> Boolean? {

    override fun invoke(client: Client, requestCode: Long, produced: Any?): Boolean? =
            cancelSample(client, requestCode, produced)

    /**
     * Returns null without calling the canceller when produced is not a Transaction or is
     * DECLINED.
     */
    fun cancelSample(client: Client, requestCode: Long, produced: Any?): Boolean? =
            (produced as? Transaction)
                    ?.takeIf { it.state != TransactionStates.DECLINED }
                    ?.let { cancelTransactionSample(client, it.requestId, requestCode = requestCode) }
}
