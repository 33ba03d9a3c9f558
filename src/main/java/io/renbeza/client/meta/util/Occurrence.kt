/*
 * Models an optional timestamp in epoch milliseconds plus an optional value, which subclasses
 * supply through getValue and getTimeMillis. The ordering, equality, elapsed-time and formatting
 * helpers read only those two getters, so a mutable subclass can change their answers between
 * calls. The Factory companion builds TimestampedValue instances, returns one shared untimed and
 * valueless instance for valueOnly(null), and hands out new MutableOccurrence objects.
 */
package io.renbeza.client.meta.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.math.sign

/**
 * A simple occurrence of a single property; just time and an optional value.
 */
sealed class Occurrence<out T> : Comparable<Occurrence<*>> {

    abstract fun getValue(): T?

    abstract fun getTimeMillis(): Long?

    override fun compareTo(other: Occurrence<*>): Int {
        val ot = other.getTimeMillis()
        val mt = getTimeMillis()
        // An occurrence without a time sorts before any timed one; two untimed ones compare
        // as equal in order.
        if (mt == null) return if (ot == null) 0 else -1
        if (ot == null) return 1
        // Taking the sign of the difference keeps the result at -1, 0 or 1; for example, 1500
        // against 1000 gives 1.
        return (mt - ot).sign
    }

    /**
     * False while no time is set, even if the stored value equals other.
     */
    fun match(other: @UnsafeVariance T?): Boolean = hasOccurred() && getValue() == other

    fun millisSince(other: Occurrence<*>): Long? {
        val ot = other.getTimeMillis()
        val mt = getTimeMillis()
        // Positive when this occurred after other; null if either side has no time.
        if (mt == null || ot == null) return null
        return mt - ot
    }

    fun timeSinceOccurred(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? {
        val time = getTimeMillis() ?: return null
        // Measured against the current wall clock; convert truncates, so 1999 ms in SECONDS gives
        // 1.
        return unit.convert(System.currentTimeMillis() - time, MILLISECONDS)
    }

    fun timeSinceOccurredMillis(): Long? {
        return timeSinceOccurred(MILLISECONDS)
    }

    fun hasOccurred(): Boolean = getTimeMillis() != null

    fun timeInUnit(unit: TimeUnit): Long? {
        val it = getTimeMillis()
        return if (it == null) null else unit.convert(it, MILLISECONDS)
    }

    fun format(format: SimpleDateFormat): String {
        // Any exception from the formatter yields "??" instead of propagating.
        val time = getTimeMillis() ?: return "not occurred"
        return try {
            format.format(Date(time))
        } catch (e: Exception) {
            "??"
        }
    }

    val occurred: Boolean get() = hasOccurred()

    fun notOccurred(): Boolean = !hasOccurred()

    fun getCurrentValue(): T? = getValue()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Occurrence<*>) return false
        // Time order and value must both agree; two distinct untimed instances are never equal.
        if (!hasOccurred() && !other.hasOccurred()) return false
        return compareTo(other) == 0 && getValue() == other.getValue()
    }

    /**
     * Hashes the same time and value that equals compares, so occurrences that are equal hash
     * alike.
     */
    override fun hashCode(): Int = Objects.hash(getTimeMillis(), getValue())

    override fun toString(): String = getTimeMillis()?.toString() ?: "not occurred"

    companion object Factory {

        private val NEVER = TimestampedValue<Any?>(null, null)

        fun <T> withTimeOf(value: T?, occurred: Occurrence<*>): Occurrence<T> = TimestampedValue(occurred.getTimeMillis(), value)

        /**
         * A null value returns the shared NEVER instance cast to T; any other value gets a
         * TimestampedValue with no time.
         */
        fun <T> valueOnly(value: T? = null): Occurrence<T> = if (value == null) NEVER as Occurrence<T> else TimestampedValue(null, value)

        fun <T> nowWith(value: T): Occurrence<T> = TimestampedValue(System.currentTimeMillis(), value)

        fun <T> mutable(): MutableOccurrence<T> = MutableOccurrence()

        fun now(): Occurrence<Nothing?> = TimestampedValue(System.currentTimeMillis(), null)

    }

}
