/*
 * Resumes a suspended coroutine with a single state value; it is the one-value counterpart of
 * ContinuationResumer and is built by awaitValue. A state arrives through invoke and an error
 * through onError, and whichever comes first while the continuation is active decides what the
 * caller gets. Later deliveries are written to the CallContext's logger at level 5 when that
 * logger exists and is enabled, tagged with the affiliation or else the default tag.
 */
package io.renbeza.client.meta.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class SingleContinuationResumer<S : Any>(
    private val timeoutError: S?,
    private val fallback: S?,
    private val continuation: CancellableContinuation<S?>,
    private val holder: CallContext
) : StateCallback<S>, ErrorHandler {

    /**
     * awaitValue passes backgroundedError here; StateCallbackRequest.onError answers a
     * backgrounded error with this value instead of failing.
     */
    override val cachedState: S? get() = fallback
    /**
     * Null states become this value, both in invoke below and in StateCallbackRequest.invoke.
     */
    override val initialState: S? get() = timeoutError
    override fun onError(scope: Any, error: ActionException) {
        // The error is rethrown to the caller only while it still waits.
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

    override fun invoke(state: S?) {
        if (continuation.isActive) {
            // For example, invoke(null) resumes with timeoutError. The lambda logs only when
            // cancellation beats this resume, and the state is then lost.
            continuation.resume(state ?: timeoutError) { error ->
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
            // A state arriving after a resume or cancellation is discarded here, with only an
            // event logged.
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

    override fun toString(): String = "s:$holder"
}
