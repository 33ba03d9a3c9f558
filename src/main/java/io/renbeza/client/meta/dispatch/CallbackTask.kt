/*
 * Runs one caller callback under CallbackDispatcher, skipping it when the target is disposed,
 * unless the code is CALLBACK_ON_FAILURE. Before the call the code is added to the request's
 * pendingCodes and a start time is taken. Afterwards, whether the callback returned or threw, an
 * ExecStats is built from the dispatcher's current exception pair. The code is removed from the
 * request's records, the stats are recorded on the named handler, and raiseSuppressed is called.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.CallerCallback
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

/**
 * A caller callback task.
 */
class CallbackTask(
        val target: Any,
        val code: Int,
        val request: RequestImpl?,
        val hasTimeoutPending: Boolean,
        val namedHandler: NamedHandler?,
        val actionName: String,
        val callback: CallerCallback,
        val callbackRequest: RequestImpl,
        val failure: FailureImpl) : () -> Unit {

    override fun invoke() {

        val callbackDispatcher = CallbackDispatcher

        // Code 110 is still dispatched when the target is disposed.
        val disposed = target.isDisposedOr(false)
        val shouldExec = !disposed || code == CallbackIds.CALLBACK_ON_FAILURE
        // The skip path only logs a warning with an IllegalStateException hint carrying the client
        // trace; pendingCodes and stats stay untouched.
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

        // The code is marked pending before the call; both exit paths below remove it via
        // recordsOf(stats).
        request?.pendingCodes?.add(code)
        val startTime = System.currentTimeMillis()
        try {

            callback.invoke(callbackRequest, failure)

        } catch (t: Throwable) {

            // Record the failure raised by the callback.
            try {

                // The throwable is stored as a non-partial exception so the finally block reads it
                // back into the stats and passes it to raiseSuppressed.
                callbackDispatcher.exception = Pair(t, false)

            } finally {

                val (e, isPartial) = callbackDispatcher.exception
                val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
                request?.recordsOf(stats)?.remove(code)
                namedHandler?.execStats?.record(stats)
                CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

            }

            // Returning here stops the normal-path bookkeeping below from running again after the
            // finally block already did it.
            return

        }

        // On a normal return the stats carry whatever exception pair the dispatcher currently
        // holds.
        val (e, isPartial) = callbackDispatcher.exception
        val stats = ExecStats(code, startTime, "exec", CallbackDispatcher.isClientResumed(callbackDispatcher), hasTimeoutPending, disposed, e)
        request?.recordsOf(stats)?.remove(code)
        namedHandler?.execStats?.record(stats)
        CallbackDispatcher.raiseSuppressed(callbackDispatcher, code, e, isPartial)

    }

}
