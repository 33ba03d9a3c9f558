package io.renbeza.client.meta.util

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * A mutable version
 */
class MutableOccurrence<T> : Occurrence<T>() {

    val lock = Any()
    private var _value: T? = null
    private var _time: Long? = null
    private var _count: Int = 0

    /**
     * Reads go through the lock so they see writes made inside synchronized blocks.
     */
    override fun getValue(): T? = synchronized(lock) { _value }

    override fun getTimeMillis(): Long? = synchronized(lock) { _time }

    val count : Int get() = synchronized(lock) { _count }

    /**
     * These setters write under the lock, like update, clear and the getters.
     */
    fun setTimeMillis(timeMillis: Long?) {
        synchronized(lock) { this._time = timeMillis }
    }
    fun setValue(value: T) {
        synchronized(lock) { this._value = value }
    }

    fun setCount(count : Int) {
        synchronized(lock) { this._count = count; }
    }

    /**
     * Clear both value and time.
     * If [clearCount] is true, count is also cleared
     */
    fun clear(clearCount : Boolean = true): Occurrence<T> = synchronized(lock) {
        this._time = null
        this._value = null
        if ( clearCount ) this._count = 0;
        this
    }

    /**
     * Set time and the value.
     * Keeps the original [value] if the instances [keep] predicate returns true given the arguments '_value` and [value].
     * Returns the time if no time was set before this invocation and null otherwise.
     */
    fun update(value: T? = null, keep: (T?, T?) -> Boolean): Long? = synchronized(lock) {
        val now = System.currentTimeMillis()
        // The time is returned only on the first update after construction or clear; later calls
        // return null.
        val set = if (_time == null) now else null
        _time = now
        // An existing non-null value survives when the same instance is passed again or keep
        // allows it; a null existing value is always replaced.
        if (_value != null && (_value === value || keep(_value, value))) {
        } else {
            _value = value
        }
        // Every update is counted, including ones that keep the old value.
        _count++
        set
    }

    /**
     * With keep false, every update replaces the value; keep true holds the first non-null value.
     */
    fun update(value: T? = null, keep: Boolean = false): Long? = update(value) { _, _ -> keep }

    /**
     * The block gets the occurrence, its time, the elapsed time in the unit, the value and the
     * count; it is skipped and null returned when nothing has occurred.
     */
    fun <S> block(unit: TimeUnit = MILLISECONDS, block: (MutableOccurrence<T>, Long, Long, T?, Int) -> S?): S? = synchronized(lock) {
        val time = _time
        if (time == null) null else block(this, time, unit.convert(System.currentTimeMillis() - time, MILLISECONDS), _value, _count)
    }

    /**
     * Decides by time, not value, so an occurrence with a null value still counts as present.
     */
    fun setIfAbsent(next: T? = null): Boolean = synchronized(lock) {
        if ( _time != null ) false.also {
            // value exists, ignore and return false
        } else true.also {
            // value does not exist, set it
            update(next)
        }
    }

    /**
     * Copies time and value together under the lock so the pair is consistent; the count is not
     * included.
     */
    fun snapshot(): Occurrence<T> = synchronized(lock) { TimestampedValue(_time, _value) }

}
