package io.renbeza.client.meta.dispatch

/**
 * Decides by time whether a processed request record passes.
 */
interface TimedFilter {

    /**
     * Tests the [processed] record against the given [time].
     */
    fun accepts(processed: RequestRecord<*>, time: Long): Boolean

}
