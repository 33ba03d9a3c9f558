package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import io.renbeza.client.outcomeOf
import io.renbeza.client.chunk

// region Request Dispatch: Suspend API

/** Suspend API: Sends a configuration [request] with the specified [requestCode], invoking [onRequestOptions], if any, just before dispatch. */
suspend fun <A, R> ConfigManager.request(requestCode: Long?, request: A, onRequestOptions: RequestHandlerOnRequestOptions? = null): R where A: SuspendAction<R>, A: ConfigAction<R> =
        sendRequest(dispatcherOf(this), request, requestCode, onRequestOptions)


/** Suspend API: Sends a transaction [request] with the specified [requestCode], invoking [onRequestOptions], if any, just before dispatch. */
suspend fun <A, R> TransactionManager.request(requestCode: Long?, request: A, onRequestOptions: RequestHandlerOnTransactionRequestOptions? = null): R where A: SuspendAction<R>, A: TransactionAction<R> =
        sendRequest(dispatcherOf(this), request, requestCode, onRequestOptions)


/**
 * Suspend API: Sends a request and awaits the response.
 * If the action is still alive, then [onRequestOptions] is invoked
 * just before the request is processed.
 */
internal suspend fun <A: Action<*>, R> RequestDispatcher<A>.request(action: SuspendAction<R>, requestCode: Long? = null, onRequestOptions: RequestHandlerOnRequestOptions) =
        sendRequest(this, action, requestCode, onRequestOptions)

/**
 * The cast to A is unchecked: init must return a request that this dispatcher's action type
 * accepts, or the call fails at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <A: Action<*>, R> sendRequest(dispatcher: RequestDispatcher<A>, action: SuspendAction<R>, requestCode: Long?, requestOptions: RequestHandlerOnRequestOptions?): R =
        suspendCancellableCoroutine { cc ->
            val request = action.init(dispatcher, cc) as A
            dispatcher.startRequest(request, CallbackIds.CALLBACK_ON_REQUEST, requestCode) {
                // Options are applied and the request processed only while the action is alive;
                // otherwise the request is left unprocessed.
                if (action.alive) {
                    requestOptions?.onRequestOptions(it, it.options)
                    it.process()
                }
            }
        }

// endregion

// region Request Awaiter: Suspend API

/** Calls the suspend [block] and invokes the [response] callback upon completion. */
internal inline fun <reified T> Request.callAwaitingCallback(response: Action.Callback<T>, noinline block: suspend () -> T) =
        callAwaitingCallbackWithDefault(null, response, block)

/**
 * Calls the suspend [block] and invokes the [response] callback upon completion.
 * If the block yields no result and [defaultValue] is set, its next chunk is processed instead.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <reified T> Request.callAwaitingCallbackWithDefault(defaultValue: Any?, response: Action.Callback<T>, noinline block: suspend () -> T) {
    val req = this
    val action = this.action as SuspendAction<*>
    val responseHandler = response as ResponseHandler<T>
    if (action.alive) {
        // With no continuation set, nothing is launched and the callback is never invoked.
        action.continuation?.let { cc ->
            CoroutineScope(cc.context).launch {
                // Any exception thrown by the block, cancellation included, becomes an abort
                // outcome, so the callback always receives a response rather than the exception
                // escaping the launched coroutine.
                val outcome = runCatching {
                    outcomeOf(T::class.java, block(), null)
                }.getOrElse {
                    OutcomeFactory.toOutcome(T::class.java, it)
                }
                // A failure takes precedence over both the result and the default value.
                if (outcome.failure != null) {
                    responseHandler.respondWith(req, outcome.failure)
                } else if (outcome.result == null && defaultValue != null) {
                    // Only a chunk that is not the last one is processed; a null or last chunk
                    // aborts the request instead, so an exhausted default never looks like
                    // success.
                    val chunk = chunk(defaultValue)
                    if (chunk == null || chunk.last) {
                        responseHandler.abort(req, -5, "no more chunks")
                    } else {
                        responseHandler.processChunk(chunk)
                    }
                } else {
                    // A null result with no default value is passed through to the handler as is.
                    responseHandler(req, outcome.result as T)
                }
            }
        }
    } else {
        // A dead action fails at once with a local failure, without running the block.
        responseHandler.fail(req, 330, reason = "scope not alive", origin = Tier.LOCAL)
    }
}

// endregion
