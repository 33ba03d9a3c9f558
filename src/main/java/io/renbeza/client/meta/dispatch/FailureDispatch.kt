/*
 * Delivers a failure to a target treated as an Action and records the run. Disposed targets are
 * skipped with a warning unless the index is the failure callback. Otherwise the index is marked
 * on the processor and onFailure is called with the dispatcher, null and the failure. In finally,
 * any parked exception is taken, stored in a CallbackRecord for request and handler, and handed to
 * raiseSuppressed.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

internal class FailureDispatch(
    private val target: Any,
    private val index: Int,
    private val request: RequestImpl?,
    private val failed: Boolean,
    private val handler: NamedHandler?,
    private val name: String,
    private val dispatcher: RequestDispatcher,
    private val failure: FailureImpl?
) : () -> Unit {

    override fun invoke() {

        // Read once, so the record reflects disposal as it stood before onFailure ran.
        val disposed = target.isDisposedOr(false)
        // index 110 is dispatched even to a disposed target
        if (disposed && index != CallbackIds.CALLBACK_ON_FAILURE) {
            CallbackDispatcher.log?.takeIf { it.isEnabledAt(Log.WARN) }?.let { log ->
                val targetName = target.toString()
                val error = IllegalStateException("!dispatch: $name ~ ${request?.id ?: targetName}", null).withClientTrace(CallbackDispatcher.client)
                log.failureEvent(error, "Cannot dispatch, disposed: %s ~ %s", name, targetName)
                    ?.let { log.write(log.tag(), Log.WARN, it) }
            }
            // No record is written on this path; the processor is not touched either.
            return
        }
        request?.processor?.add(index)

        val execStart = System.currentTimeMillis()
        try {

            (target as Action)
                .onFailure(dispatcher, null, failure)

        } catch (e: Throwable) {

            // A target that is not an Action fails the cast inside the try, and that
            // ClassCastException is stored like any other callback failure.
            CallbackDispatcher.setException(e to false)

        } finally {

            // Reached on success and on failure alike, so the index added at processor is always
            // cleared through execRecords.
            val (exception, suppressed) = CallbackDispatcher.takeException()
            val record = CallbackRecord(index, execStart, "exec", CallbackDispatcher.isClientResumed, failed, disposed, exception)
            request?.execRecords(record)?.remove(index)
            handler?.execStats?.add(record)
            CallbackDispatcher.raiseSuppressed(index, exception, suppressed)

        }

    }

}
