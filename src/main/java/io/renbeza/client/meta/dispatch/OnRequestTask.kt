/*
 * Invokes a RequestHandlerOnRequest for the current request with CallbackDispatcher's timing and
 * error bookkeeping around it. When the target is disposed the call is dropped with a warning,
 * unless the code is CALLBACK_ON_FAILURE. A run marks the code pending and records the start time.
 * After the handler returns or throws, an ExecStats built from the dispatcher's exception pair is
 * removed from the request's records, recorded on the named handler and passed to raiseSuppressed.
 * A throw is first stored into the dispatcher.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

/**
 * A request callback task.
 */
class OnRequestTask(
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
        // Skipping leaves the request's pendingCodes and the handler's stats unchanged.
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

        // Added before the handler runs so the code is pending for the whole call.
        request?.pendingCodes?.add(code)
        val startTime = System.currentTimeMillis()
        try {

            // current is passed, not request, which may be null.
            handler.onRequest(current)

        } catch (t: Throwable) {

            // Record the failure raised by the callback.
            try {

                // The throwable replaces the dispatcher's exception so the stats built in finally
                // include it.
                callbackDispatcher.exception = Pair(t, false)

            } finally {

                val (e, isPartial) = callbackDispatcher.exception
                val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
                request?.recordsOf(stats)?.remove(code)
                namedHandler?.execStats?.record(stats)
                CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

            }

            // Prevents the normal-path bookkeeping from repeating.
            return

        }

        // After a normal return the stats use the dispatcher's existing exception pair.
        val (e, isPartial) = callbackDispatcher.exception
        val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
        request?.recordsOf(stats)?.remove(code)
        namedHandler?.execStats?.record(stats)
        CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

    }

}
