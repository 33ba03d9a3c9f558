package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * A [ProcessingAction] that must remain in the background.
 */
public interface MustRemainInBackground<R> : ProcessingAction<R> {

    /**
     * Whether an early result is requested.
     */
    val earlyResult: Boolean get() = false

    /**
     * Called with the result or failure of the [request].
     */
    @HandledThread
    fun onResult(request: Request, result: R?, failure: Failure?) {
    }
}
