package io.renbeza.client.meta.dispatch

import android.util.Log
import androidx.annotation.CallSuper
import io.renbeza.client.AbortException
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.meta.logging2.Log2
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.FailureDispatch
import unnamed.ManagerHandlerDefaults
import io.renbeza.client.outcomeOf
import io.renbeza.client.chunk

/**
 * Base class which helps implementing an action, supporting coroutines.
 *
 * This class provides support to suspend the caller until the result is
 * available, keeping a reference to the sent request, and storing a
 * cancellation listener which aborts the request once the calling coroutine
 * scope is cancelled.
 *
 * Callbacks handed to this class are expected to be [ResponseHandler] instances.
 */
open class SuspendAction<R> : Action<R>, RequestHandler {

    /** Log interface as provided by the dispatcher. */
    private var log: Log2? = null

    /**
     * Continuation to resume in case of success or failure. It is also used to
     * check whether the caller is still active.
     */
    internal var continuation: CancellableContinuation<R>? = null

    /** The request as received by [onRequest]. */
    protected var request: Request? = null

    /** Generalized check whether or not the callback can still be resumed. */
    internal val alive: Boolean
        get() = continuation?.isActive == true

    // utility method

    /**
     * Returns a string representation of this instance with the given [name],
     * the request code if a request is available, and the optional [payload].
     */
    fun stringify(name: String, payload: String? = null): String {
        return buildMessage(name, request?.requestCode, payload)
    }

    // compositional methods

    /** @see ManagerHandlerDefaults.onAbort */
    override fun onAbort(request: Request, force: Boolean, failure: Failure?) =
        ManagerHandlerDefaults.onAbort(this, request, force, failure)

    /** @see ManagerHandlerDefaults.onComplete */
    override fun onComplete(manager: Manager<*>, requestId: Long?, request: Request?, result: Any?) =
        ManagerHandlerDefaults.onComplete(this, manager, requestId, request, result)

    /** @see FailureDispatch.dispatchFailure */
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
        FailureDispatch.dispatchFailure(this, manager, request, failure)

    /** @see ManagerHandlerDefaults.onFinal */
    override fun onFinal(manager: Manager<*>, requestId: Long?, request: Request?, result: Any?) =
        ManagerHandlerDefaults.onFinal(this, manager, requestId, request, result)

    /** @see ManagerHandlerDefaults.onProcessing */
    override fun onProcessing(request: Request, messageId: String) =
        ManagerHandlerDefaults.onProcessing(this, request, messageId)

    /** @see ManagerHandlerDefaults.onRequestOptions */
    override fun onRequestOptions(request: Request, options: RequestOptions) =
        ManagerHandlerDefaults.onRequestOptions(this, request, options)

    // request callbacks

    /**
     * Fails the specified [request] through this callback with [code] and
     * [reason], with [origin] defaulting to [Tier.REMOTE]. Returns the result
     * of the callback's failure handling.
     */
    fun Action.Callback<*>.fail(request: Request, code: Int, reason: Any, origin: Tier = Tier.REMOTE): Boolean {
        return (this as ResponseHandler<*>).fail(request, code, null, reason, origin)
    }

    /**
     * Fails the specified [request] through this callback with the given
     * [failure]. Returns the result of the callback's failure handling.
     */
    fun Action.Callback<*>.fail(request: Request, failure: Failure): Boolean {
        return (this as ResponseHandler<*>).respond(request, failure = FailureImpl.from(failure))
    }

    // reset methods

    /** Resets the continuation and the request. */
    @CallSuper
    protected open fun reset() {
        continuation = null
        request = null
    }

    // services

    /**
     * Launches [block] in the context of the continuation and delivers its
     * outcome to [callback]: a failure is forwarded, a `null` result together
     * with a [chunkable] object processes its next chunk (or aborts if there
     * is none), otherwise the result is passed on. Fails locally if no longer
     * alive.
     */
    internal inline fun <reified T : Any> callAwaitingCallbackMethod(request: Request, chunkable: Any? = null, callback: Action.Callback<T>, noinline block: suspend () -> T?) {
        // The cast fails with a ClassCastException if the callback is not a ResponseHandler, so
        // callers must only pass ResponseHandler instances.
        callback as ResponseHandler<T>
        // abort immediately if not alive anymore
        if (!alive) {
            callback.fail(request, 330, reason = "scope not alive", origin = Tier.LOCAL)
        } else {
            // Without a continuation nothing is launched and the callback is never completed.
            continuation?.context?.let { context ->
                val scope = CoroutineScope(context)
                // The scope reuses the continuation's context, so cancelling the caller also
                // cancels this launched block.
                scope.launch {
                    val outcome = try {
                        outcomeOf(T::class.java, block(), null)
                    } catch (any: Throwable) {
                        // Any throwable from the block, including a cancellation, becomes a
                        // failure outcome instead of escaping the coroutine.
                        outcomeOf(T::class.java, null, FailureImpl.from(any))
                    }
                    // first handle error
                    if (outcome.failure != null) {
                        callback.fail(request, outcome.failure)
                    } else if (outcome.result == null && chunkable != null) {
                        // a null result with a chunkable object continues with the next chunk
                        val chunk = chunk(chunkable)
                        // A missing chunk and a last chunk are treated the same way and lead to an
                        // abort with -5.
                        if (chunk != null && !chunk.last) {
                            callback.processChunk(chunk)
                        } else {
                            callback.abort(request, -5, "no more chunks")
                        }
                    } else {
                        // A null result without a chunkable object is passed on as is, without
                        // the non-null cast.
                        outcome.result?.let { callback.invoke(request, it) } ?: callback.respond(request, null, null)
                    }
                }
            }
        }
    }

    // internal methods

    /**
     * Initializes this instance for an outgoing request: updates the logger and
     * the continuation, and registers a cancellation handler that aborts the
     * request and resets this instance.
     */
    internal fun init(dispatcher: RequestDispatcher<*>, continuation: CancellableContinuation<R>): SuspendAction<R> {
        log = dispatcher.log

        this.continuation = continuation
        // The handler runs on whichever thread cancels the job, so it must not suspend and should
        // touch only shared state.
        continuation.invokeOnCancellation { cause ->
            val request = this.request as RequestImpl?
            log?.log(Log.WARN, cause, "Client cancelled job: %s -> %s: %s", request ?: "no request", continuation, this)
            val message = "pos app cancelled: $continuation - $this"
            // -3 without a cause, -2 for a cause other than an abort
            val (code, reason, onAbort) = if (cause == null) {
                // Code -3 marks a cancellation without a cause, for example a plain cancel of the
                // calling scope.
                Triple(-3, null, null)
            } else if (cause is AbortException) {
                // An AbortException carries its own code, reason and abort callback, which take
                // precedence over the defaults.
                Triple(cause.detailedCode, cause.reason, cause.onAbort)
            } else {
                Triple(-2, cause.message, null)
            }
            // With no reason, the text becomes the code plus the message, for example "-3 - pos
            // app cancelled: ...".
            val string = reason ?: "$code - $message"
            var logMessage = true
            if (request != null) {
                // When the abort is accepted, the message is not logged again through the
                // dispatcher.
                if (request.abortInternal(code, string, false, onAbort))
                    logMessage = false
            } else {
                log?.log(Log.WARN, "Pos app cancelled job before request available, ignoring: %d - %s: %s", code, reason, this)
            }
            // The reset comes after the abort, because the abort needs the request read above.
            reset()
            if (logMessage)
                dispatcher.logMessage(message)
        }
        return this
    }

    /**
     * Fails by resuming the continuation with an exception if alive, otherwise
     * throws the exception. If there is no continuation, the exception is thrown.
     */
    internal fun onFailure(request: Request?, failure: Failure) {
        try {
            // The exception is built before the alive check, so it exists for both the resume path
            // and the throw path.
            val exception = failure.asFailureException(request)
            if (alive) {
                // When the scope is not alive or there is no continuation, the failure is thrown
                // to the caller instead of being lost silently.
                continuation?.resumeWithException(exception) ?: throw exception
            } else {
                throw exception
            }
        } finally {
            // always reset after calling failure
            reset()
        }
    }

    // callback delegation methods

    /** Assigns the request. */
    final override fun onRequest(request: Request) {
        this.request = request
    }

    /** Simply resumes the continuation with the result, if alive. */
    override fun onSuccess(request: Request, result: R) {
        if (alive) {
            // If the caller is cancelled between the alive check and the resume, the result is
            // dropped and this lambda logs the drop.
            continuation?.resume(result) {
                log?.log(Log.WARN, it, "Client cancelled before result available: %s -> %s: %s", request, result, this)
                reset()
            }
        }
        // The reset runs whether or not a resume happened, so a late success never keeps the
        // request or continuation.
        reset()
    }
}
