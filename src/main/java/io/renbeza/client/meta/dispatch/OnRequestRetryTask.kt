/*
 * Calls a RequestHandlerOnRequest with the current request inside CallbackDispatcher's
 * bookkeeping, for retry dispatch. A disposed target suppresses the call, except for
 * CALLBACK_ON_FAILURE, and is only logged. Otherwise the code is added to pendingCodes and the
 * call is timed. In both outcomes an ExecStats is built from the dispatcher's exception pair,
 * removed from the request's records, recorded on the named handler and passed to raiseSuppressed.
 * A throwing handler has its throwable stored first.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

/**
 * A request callback task.
 */
class OnRequestRetryTask(
        val target: Any,
        val code: Int,
        val request: RequestImpl?,
        val hasTimeoutPending: Boolean,
        val namedHandler: NamedHandler?,
        val actionName: String,
        val handler: RequestHandlerOnRequest,
        val current: RequestImpl) : () -> Unit {

    override fun invoke() {

        val callbackDispatcher = CallbackDispatcher

        // Code 110 is still dispatched when the target is disposed.
        val disposed = target.isDisposedOr(false)
        val shouldExec = !disposed || code == CallbackIds.CALLBACK_ON_FAILURE
        // No pending mark, stats or raiseSuppressed happen on this path.
        if (!shouldExec) {
            callbackDispatcher.log?.let { log ->
                if (log.isEnabled(Log.WARN)) {
                    val holderId = target.toString()
                    val details = "$actionName ~ ${request?.id ?: holderId}"
                    val hint = IllegalStateException("!dispatch: $details", null).withClientTrace(callbackDispatcher.client)
                    val event = log.createEvent(hint, "Cannot dispatch, disposed: %s ~ %s", actionName, holderId)
                    if (event != null) log.post(log.sink, Log.WARN, event)
                }
            }
            return
        }

        // The code stays pending until one of the exit paths below removes it through
        // recordsOf(stats).
        request?.pendingCodes?.add(code)
        val startTime = System.currentTimeMillis()
        try {

            // The handler receives current; request is nullable and serves only the bookkeeping.
            handler.onRequest(current)

        } catch (t: Throwable) {

            // Record the failure raised by the callback.
            try {

                // The flag false marks the stored exception as not partial before it is read back
                // in the finally block.
                callbackDispatcher.exception = Pair(t, false)

            } finally {

                val (e, isPartial) = callbackDispatcher.exception
                val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
                request?.recordsOf(stats)?.remove(code)
                namedHandler?.execStats?.record(stats)
                CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

            }

            // Skips the duplicate bookkeeping after the finally block.
            return

        }

        val (e, isPartial) = callbackDispatcher.exception
        val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
        request?.recordsOf(stats)?.remove(code)
        namedHandler?.execStats?.record(stats)
        CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

    }

}
