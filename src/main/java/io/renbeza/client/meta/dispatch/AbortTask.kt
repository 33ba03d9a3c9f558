/*
 * Builds a failure resolution for the request and routes the abort by the request's current state.
 * It returns whether the abort took effect together with that resolution. CREATED requests go to
 * the dispatcher's abortLocked, and PROCESSING ones go to the store or the dispatcher. Any other
 * state yields false.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.ProcessingAction
import io.renbeza.client.RequestState

/**
 * An abort task.
 */
class AbortTask(
    val request: RequestImpl,
    val detailedCode: Int,
    val detailedMessage: String,
    val requestDispatcher: RequestDispatcher,
    val coerced: Boolean) : () -> Pair<Boolean, FailureImpl> {

    override fun invoke(): Pair<Boolean, FailureImpl> {

        // Abort request.
        val resolution = FailureImpl(requestId = request.requestId, code = 800, detailedCode = detailedCode, detailedMessage = detailedMessage)
        requestDispatcher.log?.run {
            if (isEnabled(4)) {
                val by = if (coerced) "coerced for" else "requested by"
                // status is "submitted " only when request.submitted is set, so the message reads
                // "for submitted request" or "for request".
                val status = if (request.submitted != null) "submitted " else ""
                val event = createEvent("Abort %s client for %srequest: %s -> (%d, %s)", by, status, request, resolution.detailedCode, resolution.message)
                if (event != null) post(sink, 4, event)
            }
        }

        // Send abort state.
        return when (request.state) {
            RequestState.CREATED -> Pair(requestDispatcher.abortLocked(request, resolution), resolution)
            RequestState.PROCESSING -> {

                // A ProcessingAction or any writable request is aborted through the store; only
                // read-only requests without a ProcessingAction use the dispatcher.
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

    }

}
