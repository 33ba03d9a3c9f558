package io.renbeza.client.meta.util

/**
 * Wraps any value with a timestamp.
 *
 * @property value the value.
 * @property time the time (optional).
 */
class TimestampedValue<out T>(
    override val time: Long?,
    /**
     * The underlying value.
     */
    override val value: T?
) : Occurrence<T>()
