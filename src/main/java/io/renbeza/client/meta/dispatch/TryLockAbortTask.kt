package io.renbeza.client.meta.dispatch

import io.renbeza.client.ProcessingAction
import io.renbeza.client.RequestState
import io.renbeza.client.meta.logging2.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * An abort task, run while holding the lock.
 */
class TryLockAbortTask(
    val lock: ReentrantLock,
    val log: Log?,
    val request: RequestImpl,
    val detailedCode: Int,
    val detailedMessage: String,
    val requestDispatcher: RequestDispatcher,
    val coerced: Boolean) : () -> Pair<Boolean, FailureImpl> {

    /**
     * Returns whether the abort took effect, paired with the code-800 failure used as resolution.
     * That failure is returned even when the state allows no abort.
     */
    override fun invoke(): Pair<Boolean, FailureImpl> {

        System.currentTimeMillis()

        // Wait a second for the lock, then warn and block until it is available.
        var locked = false
        try {
            // An interrupt during the one-second wait is restored on the thread and counts as not
            // locked, so the blocking lock() below still runs.
            locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        if (!locked) {
            if (log != null && log.isEnabled(5)) {
                val event = log.createEvent(IllegalStateException(), "__84bf43fd235228c36bb8c56e038b2d5e099f03645a240280564ff4d2e1270f01__%d__114e8b8e244b30c04b29030fb8186dafa2ff2c10a75d0b31efbca39ef1024955__", 1000L)
                if (event != null) log.post(log.sink, 5, event)
            }
            // Blocks with no timeout, so the abort never proceeds without holding the lock.
            lock.lock()
        }

        // Exactly one hold is taken above on either path, so the single unlock in finally balances
        // it.
        lock.run {

            // Use try-finally, always release lock.
            try {

                // Create abort resolution.
                val resolution = FailureImpl(requestId = request.requestId, code = 800, detailedCode = detailedCode, detailedMessage = detailedMessage)

                // Abort request.
                requestDispatcher.log?.run {
                    if (isEnabled(4)) {
                        val by = if (coerced) "coerced for" else "requested by"
                        val status = if (request.submitted != null) "submitted " else ""
                        val event = createEvent("Abort %s client for %srequest: %s -> (%d, %s)", by, status, request, resolution.detailedCode, resolution.message)
                        if (event != null) post(sink, 4, event)
                    }
                }

                // Send abort state.
                return when (request.state) {
                    RequestState.CREATED -> Pair(requestDispatcher.abortLocked(request, resolution), resolution)
                    RequestState.PROCESSING -> {

                        // Processing requests go through the store when the action is a
                        // ProcessingAction or the request is not read-only. Only read-only
                        // requests with another action use the dispatcher path.
                        if (request.action is ProcessingAction || !request.readOnly)
                            Pair(requestDispatcher.store.abortLocked(request, resolution), resolution)
                        else
                            Pair(requestDispatcher.abortLocked(request, resolution), resolution)

                    }
                    else -> {

                        // Not possible to abort request
                        Pair(false, resolution)

                    }
                }

            } finally {

                // Runs after the return value is computed, so the lock covers the whole abort
                // call, including when it throws.
                unlock()
                System.currentTimeMillis()

            }

        }

    }

}
