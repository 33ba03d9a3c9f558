/*
 * Drives a loyalty transaction for a fixed amount. Each callback reports its name through
 * requestFor, and onAmount answers the amount query with that same amount. Processing updates are
 * requested, so onProcessing may be called before the outcome. Both onSuccess and onFailure start
 * the thread held in threadRef. That thread must be set and not yet started by then, since
 * starting a Thread twice throws IllegalThreadStateException.
 */
package io.renbeza.client.samples

import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.defaultCurrency
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction
import kotlin.jvm.internal.Ref

class LoyaltyCallback (
        client: Client,
        private val requestFor: (Int, String, Any?, String, Handler?) -> Logger,
        private val handler: Handler,
        private val threadRef: Ref.ObjectRef<Thread>
) : LoyaltyTransaction, RequestHandler {

    /**
     * Computed once at construction from the capabilities current at that time, so later
     * capability changes do not alter it.
     */
    override val amount: Amount = amountOf(256L, defaultCurrency(client.clientManager.capabilities, "DKK"))

    override val processingUpdates = true

    override fun onAmount(
            request: Request,
            @ShortLived loyaltyToken: LoyaltyToken,
            callback: Action.Callback<Amount>
    ) {
        requestFor(
                3,
                "requestFor",
                handler,
                "onAmount",
                handler
        )
        // The request is answered at once with the fixed amount, and the short-lived token is not
        // kept past this call.
        callback.invoke(
                request,
                amount
        )
    }

    override fun onSuccess(
            request: Request,
            result: Transaction
    ) {
        requestFor(
                3,
                "requestFor",
                handler,
                "onSuccess",
                handler
        )
        threadRef.element.start()
    }

    override fun onFailure(
            manager: Manager<*>,
            request: Request?,
            failure: Failure
    ) {
        requestFor(
                3,
                "requestFor",
                handler,
                "onFailure",
                handler
        )
        // Same start as in onSuccess, so a failure does not stop the follow-up thread.
        threadRef.element.start()
    }

    override fun onProcessing(
            request: Request,
            update: String
    ) {
        requestFor(
                3,
                "requestFor",
                handler,
                "onProcessing",
                handler
        )
    }

}
