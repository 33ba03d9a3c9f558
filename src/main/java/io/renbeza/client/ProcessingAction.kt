package io.renbeza.client

/**
 * An action that may report processing updates.
 */
interface ProcessingAction<R> : Action<R> {

    /**
     * Read-only here; each action decides its own value.
     */
    val processingUpdates: Boolean

}
