/*
 * Classifies requests as finished and rebuilds immutable PendingRequest values. Each copy helper
 * passes the source's fields through the constructor unchanged except the state and the result
 * slot, so a state change yields a new object. The string constants name states as text, while the
 * checks compare against RequestState directly.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.RequestState

/**
 * States of request.
 */
internal object ActionStates {

    const val SUBSCRIBED_STATE : String = "SUBSCRIBED"
    const val ACTIVE_STATE : String = "ACTIVE"
    const val SUBMITTED_STATE : String = "SUBMITTED"
    const val COMPLETED_STATE : String = "COMPLETED"

    /**
     * Indicates whether the request is in a final state or has been completed.
     */
    @JvmStatic
    internal fun isFinishedRequest(request: PendingRequest<*>?): Boolean {
        // True when the state is flagged final or equals COMPLETED; a null request or a null state
        // yields false, since null == true is false.
        return request?.state?.final == true || request?.state == RequestState.COMPLETED
    }

    /**
     * Indicates whether the request is in a final state or has been completed.
     */
    @JvmStatic
    @JvmName("isFinishedRequest")
    internal fun isFinishedManagerRequest(request: Request2?): Boolean {
        return request?.state?.final == true || request?.state == RequestState.COMPLETED
    }

    @JvmStatic
    internal fun <A : Action<*>> copyWithFailure(request: PendingRequest<A>, resultFailure: Failure2, newState: RequestState = RequestState.COMPLETED): PendingRequest<A> {
        // The failure goes into the result position, so a failed copy carries the failure instead
        // of any earlier result; the state defaults to COMPLETED.
        return PendingRequest(request.requestId, request.transactionRequestId, request.processor, request.requestCode, request.retries, newState, request.duration, request.descriptor, resultFailure, request.actionStats, request.waitStats, request.execStats, request.callStats)

    }

    @JvmStatic
    fun <A : Action<*>> copyWithState(request: PendingRequest<A>, newState: RequestState): PendingRequest<A> {
        // The previous result is kept only when getPaymentResult() is non-null; otherwise the
        // copy's result is null.
        return PendingRequest(
            request.requestId,
            request.transactionRequestId,
            request.processor,
            request.requestCode,
            request.retries,
            newState,
            request.duration,
            request.descriptor,
            if (request.getPaymentResult() != null) request.result else null,
            request.actionStats,
            request.waitStats,
            request.execStats,
            request.callStats,
        )
    }

    @JvmStatic
    @JvmName("from")
    fun Request2.toResult(result: Any? = null): PendingRequest<Action<*>> {
        // Builds a PendingRequest from a Request2 with no processor, taking the transaction id
        // from the request's manager and wrapping the request itself in ActionStats.
        return PendingRequest(
            requestId,
            manager.transactionRequestIdOf(this),
            null,
            requestCode,
            priority,
            state,
            duration,
            actionInfo,
            result,
            ActionStats(this),
            waitStats,
            execStats,
            respStats,
        )
    }
}
