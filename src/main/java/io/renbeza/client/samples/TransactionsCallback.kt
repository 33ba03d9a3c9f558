/*
 * Reports the outcome of a transaction listing through requestFor, then hands control on by
 * posting the runnable to postHandler. Success and failure both post it, so the follow-up runs
 * however the request ends. It runs on postHandler's thread rather than the callback's.
 */
package io.renbeza.client.samples

import android.os.Handler
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetTransactions

class TransactionsCallback (
        private val requestFor: (Int, String, Any?, String, Handler?) -> Logger,
        private val handler: Handler,
        private val postHandler: Handler,
        private val runnable: Runnable
) : GetTransactions {

    /**
     * The transaction list itself is not read; only the outcome is reported.
     */
    override fun onSuccess(request: Request, result: List<Transaction>) {
        requestFor(
                2,
                "requestFor",
                handler,
                "onSuccess",
                handler
        )
        postHandler.post(runnable)
    }

    override fun onFailure(
            manager: Manager<*>,
            request: Request?,
            failure: Failure
    ) {
        requestFor(
                2,
                "requestFor",
                handler,
                "onFailure",
                handler
        )
        postHandler.post(runnable)
    }
}
