package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.util.Disposable

/**
 * A call tracker that can be cleared of data.
 */
interface ClearableStat : Disposable {

    /**
     * This is redeclared as non-null, narrowing any optional form from Disposable.
     */
    override val disposed: Boolean

    /**
     * Clears the data of this call tracker.
     */
    fun clear(clear: Boolean)
}
