/*
 * Sends a created request, its abort and its card data to the caller's callback when that callback
 * implements the matching interface. Otherwise they go to the request handler from the client's
 * options. The file also wraps a callback so that results are mapped first, checks whether a
 * Handler is idle, and sorts actions into tiers.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import android.os.Handler
import android.os.Looper
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.dispatch.ExecutorLooperHandler
import io.renbeza.client.meta.dispatch.NamedHandlerFactory
import io.renbeza.client.transaction.CardTransactionActionOnCardData
import java.util.concurrent.Executor

/**
 * Requests the [action]; the created request goes to the caller's callback, or else to the
 * configured request handler.
 */
@JvmOverloads
fun <A : Action<*>> Manager<A>.requestFor(action: A, requestCode : Long? = null, callback: CallerCallback<*>?) : Boolean =
        requestFor(action, requestCode) { request -> callback.dispatchRequest(request) }

/**
 * When neither the callback nor the options supply a handler, nothing is called and null is
 * returned.
 */
private fun CallerCallback<*>?.dispatchRequest(request : Request) =
        ((this as? RequestHandlerOnRequest?) ?: request.manager.client.clientOptions.requestHandler)?.onRequest(request)

/**
 * The options' request handler also serves when the callback lacks onAbort.
 */
private fun CallerCallback<*>?.abortCallback(request : Request, aborted: Boolean, failure: Failure?) =
        ((this as? RequestHandlerOnAbort?) ?: request.manager.client.clientOptions.requestHandler)?.onAbort(request, aborted, failure)

/**
 * The options' handler is used only if it also implements CardTransactionActionOnCardData.
 */
private fun CallerCallback<*>?.cardDataCallback(request: Request, transactionType : TransactionType, cardData: CardData) =
        ((this as? CardTransactionActionOnCardData) ?: request.manager.client.clientOptions.requestHandler as? CardTransactionActionOnCardData?)?.onCardData(request, transactionType, cardData)

internal fun Handler.isIdle(): Boolean? =
        NamedHandlerFactory.isIdleHandler(this)


private inline fun mapCallback(callback : CallerCallback<Any?>, crossinline mapper : (Any) -> Any?): CallerCallback<Any?> =
        object : CallerCallback<Any?> {
            override fun invoke(request: Any?, failure: Failure?) {
                // A null request is passed on unmapped, and the failure is passed unchanged.
                callback(request?.let(mapper), failure)
            }
        }

/**
 * Background-only actions and LaunchRenbeza run REMOTE. Everything else runs LOCAL.
 */
internal val Action<*>.tier: Tier
    get() = when (this) {
        is MustRemainInBackground<*>, is LaunchRenbeza -> Tier.REMOTE
        else -> Tier.LOCAL
    }
