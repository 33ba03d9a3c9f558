/*
 * Runs an abort callback on a target and records how that run went. A disposed target is skipped,
 * apart from the failure-callback index, and the skip is only logged as a warning. Otherwise the
 * index is marked on the request's processor and onAbort is called. Anything it throws is parked
 * in CallbackDispatcher. The finally block then takes that exception back, writes one
 * CallbackRecord to the request and the handler, and passes it to raiseSuppressed.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

internal class AbortDispatch(
    private val target: Any,
    private val index: Int,
    private val request: RequestImpl?,
    private val failed: Boolean,
    private val handler: NamedHandler?,
    private val name: String,
    private val abort: RequestHandlerOnAbort,
    private val abortRequest: RequestImpl?,
    private val failure: FailureImpl?
) : () -> Unit {

    override fun invoke() {

        // Disposal is read once, before the callback, and that value is what the record stores.
        val disposed = target.isDisposedOr(false)
        // index 110 is dispatched even to a disposed target
        if (disposed && index != CallbackIds.CALLBACK_ON_FAILURE) {
            CallbackDispatcher.log?.takeIf { it.isEnabledAt(Log.WARN) }?.let { log ->
                val targetName = target.toString()
                val error = IllegalStateException("!dispatch: $name ~ ${request?.id ?: targetName}", null).withClientTrace(CallbackDispatcher.client)
                log.failureEvent(error, "Cannot dispatch, disposed: %s ~ %s", name, targetName)
                    ?.let { log.write(log.tag(), Log.WARN, it) }
            }
            // A skipped dispatch returns before the processor and record steps, so it leaves no
            // CallbackRecord.
            return
        }
        // The index is added here and removed again through execRecords in the finally block.
        request?.processor?.add(index)

        val execStart = System.currentTimeMillis()
        try {

            // The second argument is failure != null, so an abort with no failure passes false and
            // null.
            abort
                .onAbort(abortRequest, failure != null, failure)

        } catch (e: Throwable) {

            // Every Throwable, Errors included, is stored rather than rethrown; raiseSuppressed
            // decides later what surfaces.
            CallbackDispatcher.setException(e to false)

        } finally {

            // Runs whether or not onAbort threw, so every dispatch that is not skipped yields
            // exactly one record.
            val (exception, suppressed) = CallbackDispatcher.takeException()
            val record = CallbackRecord(index, execStart, "exec", CallbackDispatcher.isClientResumed, failed, disposed, exception)
            request?.execRecords(record)?.remove(index)
            handler?.execStats?.add(record)
            CallbackDispatcher.raiseSuppressed(index, exception, suppressed)

        }

    }

}
