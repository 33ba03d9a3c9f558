package io.renbeza.client

import androidx.annotation.AnyThread

/**
 * Mirror of active and recent / short-lived request statuses.
 */
public interface Requests : Iterable<Processed> {

    /**
     * `true` if a version was [processed][processed] by UI.
     */
    public val processing : Boolean

    /**
     * Lists recent transactions.
     */
    @AnyThread
    public override fun iterator(): Iterator<Processed>

    /**
     * To be [processed][processed] by the UI, usually transactions started by `this` client are processed by some UI instance.
     */
    @AnyThread
    public fun requested(): List<Request>

    /**
     * To be [processed][processed] by the UI, usually transactions started by `this` client are processed by some UI instance.
     */
    @AnyThread
    public fun requested(requestId: String): Request?

    /**
     * `null` upon unknown [requestId]s.
     */
    @AnyThread
    public fun processed(requestId: String?): Processed?

    /**
     * Lists recent transactions.
     */
    @AnyThread
    public fun processed(): List<Processed>

}
