package io.renbeza.client

/**
 * An action that may report processing updates.
 */
interface ProcessingAction<R> : Action<R> {

    /**
     * Read-only here; an action that wants processing updates says so, the default is none.
     */
    val processingUpdates: Boolean get() = false

}
