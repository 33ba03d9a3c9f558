/*
 * Fans each log call out to two Logger2 instances, each gated by its own level captured at
 * construction. Its options merge both children's options, using the first child's level, and
 * lookups, close and flush go to first and then second. Composites nest through withDelegate, and
 * iteration flattens that nesting into the leaf loggers.
 */
package io.renbeza.client.meta.logging2

import java.io.Closeable
import java.io.Flushable

/**
 * A [Logger2] that logs to both [first] and [second], each only where its own level allows it.
 *
 */
internal class CompositeLog constructor(
    private val first: Logger2,
    private val second: Logger2,
) : Logger2, Iterable<Logger2>, Flushable, Closeable {
    /**
     * Computed once here, so later changes to a child's options do not change which messages that
     * child receives.
     */
    private val firstLevel = first.options.levelOf(null)
    private val secondLevel = second.options.levelOf(null)

    override val options: LogOptions2 = MergedOptions(firstLevel, first.options, second.options)


    /** Iterates the non-composite loggers, nested composites flattened. */
    override fun iterator(): Iterator<Logger2> {
        val result = mutableListOf<Logger2>()
        flatten(first, result)
        flatten(second, result)

        return result.iterator()
    }


    override fun log(scope: LogScope, tag: LogTag, message: String, throwable: Throwable?, vararg args: Any?) {
        if (scope.isEnabledFor(tag.priority, firstLevel)) {
            first.log(scope, tag, message, throwable, *args)
        }

        if (scope.isEnabledFor(tag.priority, secondLevel)) {
            second.log(scope, tag, message, throwable, *args)
        }
    }


    override fun close() {
        (first as? Closeable)?.close()
        (second as? Closeable)?.close()
    }


    override fun flush() {
        (first as? Flushable)?.flush()
        (second as? Flushable)?.flush()
    }


    /**
     * Wrapping this in a new composite nests it one level deeper, which the iterator later
     * flattens.
     */
    override fun withDelegate(delegate: Logger2?): Logger2 = if (delegate == null) this else CompositeLog(this, delegate)

    override fun <T : Logger2> get(type: Class<T>): T? {
        return first[type] ?: second[type]
    }


    override fun toString(): String {
        return "$first+$second"
    }


    companion object {
        /**
         * Depth-first, first before second: a composite of (a+b) and c yields a, b, c.
         */
        private fun flatten(delegate: Logger2, list: MutableList<Logger2>) {
            if (delegate is CompositeLog) {
                flatten(delegate.first, list)
                flatten(delegate.second, list)
            } else {
                list.add(delegate)
            }
        }
    }
}
