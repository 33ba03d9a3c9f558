/*
 * Performs the same settlement as ResultSettle, but holds a ReentrantLock for its whole run. It
 * waits up to one second for the lock, logs a level-5 failure event on timeout or interrupt, and
 * then blocks until the lock is free. Inside the lock, a request already in a final state returns
 * 0 to null. Otherwise the registry record and the incoming result pick the state and value, and a
 * mode is chosen in a fixed order. The outcome reaches the dispatcher through submit or
 * updateRecord, and the unlock in finally runs on every exit.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.logging2.Log2
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal class ResultSettleLocked(
    private val lock: ReentrantLock,
    private val log: Log2?,
    private val request: RequestImpl,
    private val result: Any?,
    private val dispatcher: RequestDispatcher,
    private val fallback: Any?,
    private val requestKey: String,
    private val activity: ActivityTracker
) : () -> Pair<Int, Any?> {

    override fun invoke(): Pair<Int, Any?> {

        val locked = try {
            // Timed wait of 1000 ms. On timeout it returns false instead of throwing.
            lock.tryLock(1_000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // Catching InterruptedException clears the flag, so it is set again for callers; the
            // wait then counts as failed.
            Thread.currentThread().interrupt()
            false
        }
        if (!locked) {
            // The event is built only when a log is present and level 5 is enabled, and 1000 is
            // its only argument.
            log?.takeIf { it.isEnabledAt(5) }?.let { log ->
                log.failureEvent(
                    IllegalStateException(),
                    "__84bf43fd235228c36bb8c56e038b2d5e099f03645a240280564ff4d2e1270f01__%d__114e8b8e244b30c04b29030fb8186dafa2ff2c10a75d0b31efbca39ef1024955__",
                    1_000L
                )?.let { log.write(log.tag(), 5, it) }
            }
            // This lock call has no timeout, so invoke only proceeds once it holds the lock, even
            // after an interrupt.
            lock.lock()
        }

        // The try starts only after the lock is held, so the single unlock in finally always
        // matches one acquisition.
        return try {
            if (request.state.final) {
                val failure = result.asFailure(true)
                // Level 3 is used only for expected failures from the remote tier; other results
                // log at 5.
                val level = if (failure != null && failure.isExpected() && failure.origin == Tier.REMOTE) 3 else 5
                dispatcher.log?.takeIf { it.isEnabledAt(level) }?.let { log ->
                    log.event("Request already final, ignoring result: '%s' -> %s: %s", requestKey, request, result ?: fallback)
                        ?.let { log.write(log.tag(), level, it) }
                }
                0 to null
            } else {

                val record = dispatcher.core.registry.requests[request.id]
                val settlement = when {

                    // An already completed registry record takes precedence; the incoming result
                    // is only reported.
                    record != null && record.state == RequestState.COMPLETED -> {
                        when (val previous = record.result) {

                            is FailureImpl -> {
                                dispatcher.log?.takeIf { it.isEnabledAt(3) }?.let { log ->

                                    val (matches, thrown) = when {
                                        previous.matches(result) -> true to null
                                        result is Throwable -> false to result
                                        request.chunked -> false to previous.asFailureException()
                                        else -> false to null
                                    }

                                    val event = when {
                                        matches -> log.event("Request already failed: '%s' -> %s: %s", requestKey, request, previous)
                                        else -> log.failureEvent(thrown, "Request already failed, ignoring failure: '%s' -> %s: %s -> %s", requestKey, request, result, previous)
                                    }
                                    event?.let { log.write(log.tag(), 3, it) }

                                }
                                // This is the only branch where chunked can be true, and that
                                // alone selects mode 0.
                                Triple(RequestState.FAILED, previous, request.chunked)
                            }

                            else -> {
                                val effective = previous ?: fallback
                                // Logging happens only for a non-null result, which this code
                                // reads as a failure arriving after completion.
                                dispatcher.log?.takeIf { result != null && it.isEnabledAt(3) }?.let { log ->
                                    log.failureEvent(result.toThrowable(), "Request already completed, ignoring failure: '%s' -> %s: %s -> %s", requestKey, request, result, effective)
                                        ?.let { log.write(log.tag(), 3, it) }
                                }
                                Triple<RequestState, Any?, Boolean>(RequestState.SUCCEEDED, effective, false)
                            }

                        }
                    }

                    else -> { // not completed
                        // The value is fallback ?: result. For example, result err with fallback
                        // "x" settles as FAILED carrying "x".
                        Triple(if (result == null) RequestState.SUCCEEDED else RequestState.FAILED, fallback ?: result, false)
                    }

                }

                val (state, value, chunked) = settlement
                // A null deadline becomes 0, and mode 3 then cannot be chosen.
                val reliableDelay = request.options.resumedDeadline ?: 0L

                // dispatch mode returned with the value; mode 3 also hands a result dispatch to the dispatcher
                val mode = when {
                    // Branch order matters. For example, key "B" with a local target gives 2
                    // before the store or deadline are checked.
                    chunked -> 0
                    requestKey != "B" -> 1
                    request.target().isLocal() -> 2
                    !RequestDispatcher.storeOf(dispatcher).isRunning -> 1
                    dispatcher.client.clientManager.findRequests(MatchRequest(request)).firstOrNull() != null -> 2
                    !request.isResumable() -> 1
                    reliableDelay != 0L -> 3
                    else -> 2
                }

                // A ResultDispatch exists only in mode 3; otherwise null is passed on.
                val dispatch = if (mode >= 3) ResultDispatch(request, dispatcher, value, fallback, result, activity) else null

                if (state.final) {
                    dispatcher.submit(request, state, dispatch, reliableDelay)
                } else {
                    dispatcher.updateRecord(request, state, dispatch = dispatch, deadline = reliableDelay)
                }

                mode to value
            }
        } finally {
            lock.unlock()
        }
    }

}
