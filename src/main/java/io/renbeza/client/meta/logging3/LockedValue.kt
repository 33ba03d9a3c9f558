package io.renbeza.client.meta.logging3

/**
 * Holds a value that is read and written under a lock.
 */
class LockedValue<T>(
        private var value: T,
        val lock: Any = Any()
) {
    fun get(): T {
        synchronized(lock) {
            return value
        }
    }

    fun set(newValue: T): T {
        synchronized(lock) {
            value = newValue
        }
        return newValue
    }

    /**
     * Writes without the lock, so a concurrent reader may not see the value.
     */
    fun setUnsynchronized(newValue: T): T {
        value = newValue // unsync
        return newValue
    }

    /**
     * Reads without the lock, with the same visibility limits as setUnsynchronized.
     */
    val unsafe: T get() = value

    override fun toString() = value.toString()
}
