@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import android.os.Handler
import android.os.Looper
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.dispatch.ExecutorLooperHandler
import io.renbeza.client.meta.dispatch.HandlerFactory2
import io.renbeza.client.transaction.CardTransactionActionOnCardData
import java.util.concurrent.Executor

@JvmOverloads
fun Manager.requestFor(action: Action, requestCode : Long? = null, callback: CallerCallback?) : Boolean =
        RequestUtils.dispatch(this, action, requestCode, callback)

/**
 * The caller's callback wins over the configured request handler. With neither, nothing is called.
 */
private inline fun CallerCallback?.dispatchRequest(request : Request<*>) =
        ((this as? RequestHandlerOnRequest?) ?: request.manager.client.clientOptions.requestHandler)?.onRequest(request)

private inline fun CallerCallback?.abortCallback(request : Request<*>, aborted: Boolean, failure: Failure?) =
        ((this as? RequestHandlerOnAbort?) ?: request.manager.client.clientOptions.requestHandler)?.onAbort(request, aborted, failure)

/**
 * Card data is delivered only if the callback or configured handler implements
 * CardTransactionActionOnCardData.
 */
private inline fun CallerCallback?.cardDataCallback(request: Request<*>, transactionType : TransactionType, cardData: CardData?) =
        ((this as? CardTransactionActionOnCardData) ?: request.manager.client.clientOptions.requestHandler as? CardTransactionActionOnCardData?)?.onCardData(request, transactionType, cardData)

internal inline fun Handler.isIdle(): Boolean? =
        HandlerFactory2.isIdle(this)

internal val Handler.alive: Boolean
    get() = HandlerFactory2.isAlive(this)

@JvmOverloads
fun Handler.newHandler(name : String? = "renbeza-thread", close : Boolean = true, threadNaming : Boolean = true): Handler =
        HandlerFactory2.newHandlerWithOptions(name, this, threadNaming, close)

@JvmOverloads
fun Looper.newHandler(name : String? = "renbeza-thread", close : Boolean = true, threadNaming : Boolean = true): Handler =
        HandlerFactory2.newHandlerWithOptions(name, this, threadNaming, close)

/**
 * The default priority of 5 equals Thread.NORM_PRIORITY.
 */
@JvmOverloads
fun newHandler(name : String? = "renbeza-thread", threadNaming : Boolean = true, priority : Int = 5): Handler =
        HandlerFactory2.newPriorityThread(name, threadNaming, priority)

@JvmOverloads
fun Executor.newHandler(name : String? = "renbeza-thread", close : Boolean = true, threadNaming : Boolean = true): Handler =
        ExecutorLooperHandler(name, this, threadNaming, close)

/**
 * The mapper runs only on a non-null request. The failure is passed through unchanged.
 */
private inline fun mapCallback(callback : CallerCallback, crossinline mapper : (Any) -> Any?): CallerCallback =
        object : CallerCallback {
            override fun invoke(request: Any?, failure: Failure?) {
                callback(request?.let(mapper), failure)
            }
        }

/**
 * Background-only actions and LaunchRenbeza run REMOTE. Everything else runs LOCAL.
 */
private val Action.tier: Tier
    get() = when (this) {
        is MustRemainInBackground, is LaunchRenbeza -> Tier.REMOTE
        else -> Tier.LOCAL
    }
