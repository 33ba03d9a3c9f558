package io.renbeza.client.config

import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.OutcomeFactory
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.outcomeOf
import io.renbeza.client.chunk

/**
 * Awaits [store] and passes its [Store] result or failure to [handler]; without a result, the
 * next chunk of [order] is processed instead, or the request is aborted when there is none.
 *
 */
internal suspend fun callAwaitingStore(handler: ResponseHandler<Store>, request: Request, order: Any?, store: suspend (Request, List<Any?>)->Any?, r: Request, signature: List<Any?>) {

    // A thrown exception is turned into a failure outcome, so callers never see it escape; only
    // the handler learns of it.
    val outcome = try {
        outcomeOf(Store::class.java, store(r, signature) as Store?, null)
    } catch (t: Throwable) {
        OutcomeFactory.toOutcome(throwable = t)
    }

    // A failure takes priority over any result and is answered directly without looking at the
    // order chunks.
    outcome.failure?.let {
        handler.respondWith(request, it)
    } ?: run {
        // A missing result is only passed on as-is when there is no order to chunk; the handler
        // then gets a null.
        if (outcome.result != null || order == null) {
            outcome.result?.let { handler.invoke(request, it) } ?: handler.respond(request, null, null)
        } else {
            chunk(order)?.let {
                // The last chunk cannot be followed by another, so an empty result there aborts
                // with -5 rather than looping.
                if (it.last) {
                    handler.abort(request, -5, "no more chunks")
                } else {
                    handler.processChunk(it)
                }
            } ?: handler.abort(request, -5, "no more chunks")
        }
    }

}

/**
 * Awaits [credentials] and passes its [RenbezaCredentials] result or failure to [handler];
 * without a result, the next chunk of [order] is processed instead, or the request is aborted
 * when there is none.
 *
 */
internal suspend fun callAwaitingCredentials(handler: ResponseHandler<RenbezaCredentials>, request: Request, order: Any?, credentials: suspend (Request, LoginRenbeza.State, RenbezaKey)->Any?, r: Request, state: LoginRenbeza.State, key: RenbezaKey) {

    // Same flow as the store variant: any thrown exception becomes a failure outcome for the
    // handler.
    val outcome = try {
        outcomeOf(RenbezaCredentials::class.java, credentials(r, state, key) as RenbezaCredentials?, null)
    } catch (t: Throwable) {
        OutcomeFactory.toOutcome(throwable = t)
    }

    outcome.failure?.let {
        handler.respondWith(request, it)
    } ?: run {
        // With no order, a null result reaches the handler instead of aborting.
        if (outcome.result != null || order == null) {
            outcome.result?.let { handler.invoke(request, it) } ?: handler.respond(request, null, null)
        } else {
            // A null chunk and a last chunk both end in the same -5 abort.
            chunk(order)?.let {
                if (it.last) {
                    handler.abort(request, -5, "no more chunks")
                } else {
                    handler.processChunk(it)
                }
            } ?: handler.abort(request, -5, "no more chunks")
        }
    }

}
