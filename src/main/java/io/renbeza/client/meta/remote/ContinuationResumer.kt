/*
 * Bridges a two-value result callback to a suspended coroutine: the first result or error to
 * arrive while the CancellableContinuation is active resumes it with a Pair of result and state,
 * or with a thrown ActionException. awaitPair creates one resumer per call and hands it, wrapped,
 * to CallFacade, which then calls invoke for a result or onError for an error. A delivery that
 * arrives after the continuation is no longer active is not resumed but logged at level 5 through
 * the CallContext's logger, tagged with its affiliation or else the logger's default tag.
 */
package io.renbeza.client.meta.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class ContinuationResumer<R : Any, S : Any>(
    private val timeoutError: S?,
    private val fallback: S?,
    private val continuation: CancellableContinuation<Pair<R?, S?>>,
    private val holder: CallContext
) : ResultCallback<R, S>, ErrorHandler {

    /**
     * Reports the fallback given at construction as the cached state; awaitPair passes
     * backgroundedError here.
     */
    override val cachedState: S? get() = fallback
    override val initialState: S? get() = timeoutError

    override fun onError(scope: Any, error: ActionException) {
        // Only a caller that is still waiting sees the error, rethrown at its suspension point; a
        // late error after a resume or cancellation is only logged.
        if (continuation.isActive) {
            continuation.resumeWithException(error)
        } else {
            val logger = holder.log
            val affiliation = holder.info.affiliation
            if (logger != null && logger.isLoggable(5)) {
                val event = logger.createErrorEvent(
                    error,
                    "__2100772cffd24b41f2324038709f6662cc0c5ea9d6d2e375f32f60d353fc889d7ad6e16eb632e684a5fdea2d86cd6bff__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    arrayOf<Any?>(holder, continuation)
                )
                if (event != null) {
                    logger.log(affiliation?.toString() ?: logger.defaultTag(), 5, event)
                }
            }
        }
    }

    override fun invoke(result: R?, state: S?) {
        if (continuation.isActive) {
            // A null state is replaced by timeoutError, so invoke(r, null) resumes with (r,
            // timeoutError). The lambda runs only when cancellation wins the race with this
            // resume; the value is then not delivered, and the lambda logs the cause.
            continuation.resume(result to (state ?: timeoutError)) { error ->
                val logger = holder.log
                val affiliation = holder.info.affiliation
                if (logger != null && logger.isLoggable(5)) {
                    val event = logger.createErrorEvent(
                        error,
                        "__8932898a3372faf5eefb67d05ef874001ad3ae0ed77353847e346ef8a0dabd44__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        arrayOf<Any?>(holder, continuation)
                    )
                    if (event != null) {
                        logger.log(affiliation?.toString() ?: logger.defaultTag(), 5, event)
                    }
                }
            }
        } else {
            // Reached when a result arrives after the coroutine has resumed or been cancelled; the
            // result is discarded and only an event is logged.
            val logger = holder.log
            val affiliation = holder.info.affiliation
            if (logger != null && logger.isLoggable(5)) {
                val event = logger.createEvent(
                    "__2100772cffd24b41f2324038709f6662ae89cd2a74327e49fac085638c6de121__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    arrayOf<Any?>(holder, continuation)
                )
                if (event != null) {
                    logger.log(affiliation?.toString() ?: logger.defaultTag(), 5, event)
                }
            }
        }
    }
    override fun toString(): String = "r:$holder"
}
