/*
 * Settles a request when a result arrives and returns a dispatch mode with the settled value. A
 * request already in a final state is ignored and yields 0 to null. Otherwise the registry record
 * decides: an earlier failure is kept, an earlier completion counts as success, and a request that
 * is not yet completed succeeds on a null result and fails on any other. The mode then decides
 * whether a ResultDispatch is built. The outcome goes to the dispatcher through submit or
 * updateRecord.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.RequestState
import io.renbeza.client.Tier

internal class ResultSettle(
    private val request: RequestImpl,
    private val result: Any?,
    private val dispatcher: RequestDispatcher,
    private val fallback: Any?,
    private val requestKey: String,
    private val activity: ActivityTracker
) : () -> Pair<Int, Any?> {

    override fun invoke(): Pair<Int, Any?> {

        if (request.state.final) {
            val failure = result.asFailure(true)
            // Expected failures from the remote tier are logged at level 3, and everything else at
            // level 5.
            val level = if (failure != null && failure.isExpected() && failure.origin == Tier.REMOTE) 3 else 5
            dispatcher.log?.takeIf { it.isEnabledAt(level) }?.let { log ->
                log.event("Request already final, ignoring result: '%s' -> %s: %s", requestKey, request, result ?: fallback)
                    ?.let { log.write(log.tag(), level, it) }
            }
            return 0 to null
        }

        val record = dispatcher.core.registry.requests[request.id]
        val settlement = when {

            // A completed registry record overrides the incoming result; the new result is only
            // logged.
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
                        // chunked can only be true here, so mode 0 is reached only when an earlier
                        // failure exists on a chunked request.
                        Triple(RequestState.FAILED, previous, request.chunked)
                    }

                    else -> {
                        val effective = previous ?: fallback
                        // Any non-null incoming result is logged as an ignored failure, because
                        // here a non-null result means failure.
                        dispatcher.log?.takeIf { result != null && it.isEnabledAt(3) }?.let { log ->
                            log.failureEvent(result.toThrowable(), "Request already completed, ignoring failure: '%s' -> %s: %s -> %s", requestKey, request, result, effective)
                                ?.let { log.write(log.tag(), 3, it) }
                        }
                        Triple<RequestState, Any?, Boolean>(RequestState.SUCCEEDED, effective, false)
                    }

                }
            }

            else -> { // not completed
                // Fallback wins over result as the value. For example, result err with fallback
                // "x" gives FAILED and "x"; null with "x" gives SUCCEEDED and "x"; err with null
                // gives FAILED and err.
                Triple(if (result == null) RequestState.SUCCEEDED else RequestState.FAILED, fallback ?: result, false)
            }

        }

        val (state, value, chunked) = settlement
        // A missing resumedDeadline becomes 0, which keeps mode 3 out of reach.
        val reliableDelay = request.options.resumedDeadline ?: 0L

        // dispatch mode returned with the value; mode 3 also hands a result dispatch to the dispatcher
        val mode = when {
            chunked -> 0
            requestKey != "B" -> 1
            request.target().isLocal() -> 2
            !RequestDispatcher.storeOf(dispatcher).isRunning -> 1
            dispatcher.client.clientManager.findRequests(MatchRequest(request)).firstOrNull() != null -> 2
            !request.isResumable() -> 1
            reliableDelay != 0L -> 3
            else -> 2
        }

        val dispatch = if (mode >= 3) ResultDispatch(request, dispatcher, value, fallback, result, activity) else null

        // Either path receives the same deadline and the optional dispatch.
        if (state.final) {
            dispatcher.submit(request, state, dispatch, reliableDelay)
        } else {
            dispatcher.updateRecord(request, state, dispatch = dispatch, deadline = reliableDelay)
        }

        return mode to value
    }

}
