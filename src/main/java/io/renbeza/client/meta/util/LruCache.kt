/*
 * Keeps a bounded map from keys to a pair of put time and optional value, with every access
 * synchronized on the instance. put stores or replaces an entry and returns the previous pair.
 * Once the size passes limit, put removes the first entry in the LinkedHashMap's insertion order.
 * Putting an existing key again keeps its original position.
 */
package io.renbeza.client.meta.util

class LruCache<K>(private val limit: Int = 64) {
    /**
     * Returned from put for keys that had no entry, so a first element of 0 marks a new key.
     */
    private val emptyEntry: Pair<Long, Any?> = 0L.to(null)

    /**
     * Prints an entry as key:timestamp, adding =value only when the value is non-null, for example
     * k:42=v.
     */
    object EntryFormatter : ((Map.Entry<*, Pair<*, *>>) -> CharSequence) {
        override fun invoke(entry: Map.Entry<*, Pair<*, *>>): CharSequence {
            val ts = (entry.value.first as Number).toLong()
            val bytes = (entry.value.second?.let { "=$it" } ?: "")
            return "${entry.key}:$ts$bytes"
        }
    }

    private val entries = LinkedHashMap<K, Pair<Long, Any?>>()

    fun dump(verbose: Boolean): String =
        synchronized(this) {
            if (verbose) {
                entries.entries.joinToString(
                    ", ",
                    prefix = "${entries.size}=[",
                    postfix = "]",
                    transform = EntryFormatter
                )
            } else {
                "${entries.size}=${entries.keys}"
            }
        }

    fun put(key: K, value: Any? = null): Pair<Long, Any?> {
        return synchronized(this) {
            val ret = entries.put(key, System.currentTimeMillis() to value) ?: emptyEntry
            // At most one entry is removed per put: with limit 2 and keys a and b present, putting
            // c removes a.
            if (entries.size > limit) {
                // drops the oldest inserted entry
                val iterator = entries.iterator()
                iterator.next()
                iterator.remove()
            }
            ret
        }
    }

    fun clear() {
        synchronized(this) {
            entries.clear()
        }
    }

    fun containsKey(key: K): Boolean {
        return synchronized(this) {
            entries.containsKey(key)
        }
    }

    override fun toString(): String {
        return dump(true)
    }
}
