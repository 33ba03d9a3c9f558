package io.renbeza.client.meta.util

/**
 * Wraps any value with a timestamp.
 *
 * @property value the value.
 * @property time the time (optional).
 */
class TimestampedValue<out T>(
    private val time: Long?,
    /**
     * The underlying value.
     */
    private val value: T?
) : Occurrence<T>() {
    override fun getValue(): T? = value

    override fun getTimeMillis(): Long? = time
}
