package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * Callback for [Request]s from caller contexts.
 *
 * @param T The result of the request.
 */
public fun interface CallerCallback<T> {

    /**
     * Receives the outcome of a [Request].
     *
     * @param result Result value, or `null` for failures.
     * @param failure Failure value, or `null` for results.
     */
    @HandledThread
    public operator fun invoke(result: T?, failure: Failure?)

}
