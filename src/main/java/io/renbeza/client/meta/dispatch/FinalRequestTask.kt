/*
 * Delivers a request's final transition to a RequestHandler by calling onFinal with the
 * dispatcher, previous state, next request and resolution. Delivery is skipped for a disposed
 * target unless the code is CALLBACK_ON_FAILURE. Around the call it marks the code pending and
 * times the call. It then builds an ExecStats from CallbackDispatcher's exception pair, clears the
 * code from the request's records, records the stats on the named handler and calls
 * raiseSuppressed. A throw is first saved into the dispatcher.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.RequestHandler
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

/**
 * A final request callback task.
 */
class FinalRequestTask(
    val target: Any,
    val code: Int,
    val request: RequestImpl?,
    val hasTimeoutPending: Boolean,
    val namedHandler: NamedHandler?,
    val actionName: String,
    val handler: RequestHandler,
    val client: RequestDispatcher,
    val prevState: Long?,
    val nextState: RequestImpl,
    val resolution: Any?) : () -> Unit {

    override fun invoke() {

        val callbackDispatcher = CallbackDispatcher

        // Code 110 is still dispatched when the target is disposed.
        val disposed = target.isDisposedOr(false)
        val shouldExec = !disposed || code == CallbackIds.CALLBACK_ON_FAILURE
        // When skipped, only a warning is logged; the hint names the action and the request id, or
        // the target's string if request is null.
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

        // request may be null, in which case pending and record bookkeeping is silently skipped.
        request?.pendingCodes?.add(code)
        val startTime = System.currentTimeMillis()
        try {

            // prevState may be null; the arguments are passed exactly as given to the constructor.
            handler.onFinal(client, prevState, nextState, resolution)

        } catch (t: Throwable) {

            // Record the failure raised by the callback.
            try {

                // Saved before the finally block so the stats and raiseSuppressed see this
                // throwable, not an older value.
                callbackDispatcher.exception = Pair(t, false)

            } finally {

                val (e, isPartial) = callbackDispatcher.exception
                val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
                request?.recordsOf(stats)?.remove(code)
                namedHandler?.execStats?.record(stats)
                CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

            }

            // Ends here so the trailing bookkeeping does not run twice.
            return

        }

        // The normal path reads the dispatcher's exception pair as it stands, without setting it.
        val (e, isPartial) = callbackDispatcher.exception
        val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
        request?.recordsOf(stats)?.remove(code)
        namedHandler?.execStats?.record(stats)
        CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

    }

}
