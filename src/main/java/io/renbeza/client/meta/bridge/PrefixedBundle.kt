/*
 * Moves prefix-scoped extras between intents, maps and bundles as a PersistableBundle paired with
 * its prefix. The read functions dispatch on the input type to extractFromIntent, which merges the
 * keys of an explicit bundle with prefixed keys pulled from intent extras, and wrap turns a
 * non-empty result into a PrefixedBundle. filterBundle rewrites or selects keys by one of the
 * FILTER_ constants, and every value it copies goes through putValue, which maps Kotlin and JDK
 * types onto bundle types or logs what it cannot store. attachTo writes the bundle back under the
 * prefix key, where read finds it again.
 */
package io.renbeza.client.meta.bridge

import android.content.Intent
import android.os.BaseBundle
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import io.renbeza.client.meta.logging2.Log
import io.renbeza.client.meta.logging2.LogEvent
import io.renbeza.client.meta.util.describeWithArgs
import java.util.Objects

/** Container for a bundle that has its (intent) extra keys prefixed with the given prefix. */
class PrefixedBundle private constructor(val prefix: String, @JvmField val bundle: PersistableBundle) {

    /** See [BaseBundle.size]. */
    val size: Int get() = bundle.size()

    /** Returns a persistable copy of the bundle. */
    @RequiresApi(26)
    fun toPersistableBundle(log: Log): PersistableBundle {
        bundle.deepCopy()

        // Builds a fresh bundle by re-running putValue on every key, so values a PersistableBundle
        // cannot hold, such as parcelables, are logged and dropped rather than copied.
        return PersistableBundle().also { bridge ->
            for (key in bundle.keySet())
                putValue(log, prefix, key, bundle[key], bridge)
        }
    }

    /**
     * Only the prefix and entry count are handed to describeWithArgs, keeping the values out of
     * the text.
     */
    override fun toString() = describeWithArgs(prefix, bundle.size(), nfo = false)

    /** Attach this bundle as an extra to the target(s). */
    fun <T : Any> attachTo(intents: T): T = intents.apply {
        // An Iterable must contain only Intents and any other receiver must be an Intent, or the
        // cast throws ClassCastException. The bundle is stored under the prefix itself, the key
        // read looks up as the implicit bundle.
        if (this is Iterable<*>)
            for (intent in this) (intent as Intent).putExtra(prefix, bundle)
        else
            (this as Intent).putExtra(prefix, bundle)
    }

    override fun equals(other: Any?): Boolean = when {
        other !is PrefixedBundle -> false
        this === other -> true
        else -> prefix == other.prefix && bundle == other.bundle
    }

    override fun hashCode(): Int = Objects.hash(prefix, bundle)

    /**
     * Provided companion conversion functionality: a bundle converter capable of converting most of the common JDK
     * types that can be used in standard bundles.
     */
    companion object BundleConverter {

        /** Do not filter/alter keys. */
        const val FILTER_NONE = 0

        /** Remove prefixes from keys. */
        const val FILTER_UNPREFIX = 1

        /** Prefix all keys. */
        const val FILTER_PREFIX = 2

        /** Extract all key/values having the prefix. */
        const val FILTER_EXTRACT = 3

        /** Remove all key/values having the prefix. */
        const val FILTER_REMOVE = 4

        /**
         * Maps the given 'key' to the given 'value' in the provided 'bundle'. Most simple types are natively
         * supported, while others are converted, nested, or only logged.
         *
         * Native Bundle support (no conversions): CharSequence (as String, if not empty), Int, Long, Double, Boolean,
         * Array[String], Array[Int], Array[Long], Array[Double], Array[Boolean]
         *
         * Conversions: Enum (string and ordinal), Array[Byte], Array[Short], Array[Char] (as Array[Int]).
         *
         * Persistable bundles only: Collection, Map, BaseBundle (nested). Bundles only: Parcelable, Array[Parcelable].
         * */
        fun <B : BaseBundle> putValue(log: Log?, prefix: String, key: String, value: Any?, bundle: B): B {
            // Null values are skipped, so the key stays absent instead of mapping to null.
            when (value) {
                null -> Unit
                /* native types */
                is CharSequence -> {
                    val string = value.toString()
                    // An empty CharSequence is not stored, so readers see the key as missing.
                    if (string.isNotEmpty()) bundle.putString(key, string)
                }
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                /* compatible types */
                is Enum<*> -> {
                    bundle.putString(key, value.toString())
                    // The enum is stored twice: toString under the key and the ordinal under key
                    // plus ".o"; key "mode" with a constant at ordinal 2 yields "mode" and
                    // "mode.o" = 2.
                    bundle.putInt("$key.o", value.ordinal)
                }
                is Array<*> -> {
                    // The exact component type is compared, so only arrays created as
                    // Array<String>, or Array<Parcelable> with a Bundle target, match; arrays of a
                    // subclass or any other element type are logged and not stored.
                    if (value.javaClass.componentType == String::class.java) {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putStringArray(key, value as Array<String>)
                    } else if (value.javaClass.componentType == Parcelable::class.java && bundle is Bundle) {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    } else {
                        log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                    }
                }
                is ByteArray -> bundle.putIntArray(key, IntArray(value.size) { value[it].toInt() })
                is CharArray -> bundle.putIntArray(key, IntArray(value.size) { value[it].code })
                is ShortArray -> bundle.putIntArray(key, IntArray(value.size) { value[it].toInt() })
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)
                /* persistable (from here) */
                is PersistableBundle -> {
                    // Into a PersistableBundle the value is copied under the key; into a plain
                    // Bundle its entries are merged flat with putAll and the key is not used.
                    if (bundle is PersistableBundle) {
                        bundle.putPersistableBundle(key, PersistableBundle(value))
                    } else {
                        bundle.putAll(value)
                    }
                }
                is Collection<*> -> {
                    if (bundle is PersistableBundle) {
                        // Elements become entries of a nested bundle keyed by index plus "-",
                        // skipping nulls without renumbering: ["a", null, "b"] gives "0-" = "a"
                        // and "2-" = "b".
                        bundle.putPersistableBundle(key, PersistableBundle().also { nested ->
                            value.forEachIndexed { i, v -> if (v != null) putValue(log, prefix, "$i-", v, nested) }
                        })
                    } else {
                        log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                    }
                }
                is Map<*, *> -> {
                    if (bundle is PersistableBundle) {
                        bundle.putPersistableBundle(key, PersistableBundle().also { nested ->
                            for ((k, v) in value) if (k != null && v != null) {
                                putValue(log, prefix, k.toString(), v, nested)
                            }
                        })
                    } else {
                        log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                    }
                }
                is BaseBundle -> {
                    if (bundle is PersistableBundle) {
                        // The nested bundle is copied key by key without key changes, so its
                        // values pass through this same conversion recursively.
                        val copy = filterBundle(log, prefix, value, FILTER_NONE)
                        bundle.putPersistableBundle(key, copy)
                    } else {
                        log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                    }
                }
                /* parcelable (from here) */
                is Parcelable -> {
                    if (bundle is Bundle) {
                        bundle.putParcelable(key, value)
                    } else {
                        log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                    }
                }
                else -> {
                    log?.log(5, "__e00ebfbac71483c2597e6b64da5e5a438cd726c0e64fb779254b413a473cc14beaba72a1c71e019139761295e677cf43__%s__d26625994e4d946c5e23c758711fc360__%s__edf3e830fefc142a9e5e6f38268004f4__%s", key, value, bundle)
                }
            }

            // Returning the target lets callers chain, as read does with a fresh
            // PersistableBundle.
            return bundle
        }

        /** See [putValue], assumes a persistable bundle context. */
        fun putEntry(key: String, value: Any?, pb: PersistableBundle) {
            // No log and an empty prefix, so unsupported values are dropped silently.
            putValue(null, "", key, value, pb)
        }

        /** See [extractFromIntent]. */
        fun readFromIntent(log: Log, prefix: String, intent: Intent?, bundle: BaseBundle?): PrefixedBundle? {
            // Always extracts; unlike read, the implicit bundle comes from the caller instead of
            // being looked up in the intent.
            val extracted = extractFromIntent(log, prefix, intent, bundle, extract = true)

            return wrap(log, prefix, extracted)
        }

        /**
         * Returns a bundle on the [prefix] context from the provided [intentOrExtras], that may be an [Intent], a
         * [Map] or a [BaseBundle].
         */
        fun readFrom(log: Log?, prefix: String, intentOrExtras: Any?): PrefixedBundle? =
            read(log, prefix, intentOrExtras, extract = true)

        fun read(log: Log?, prefix: String, intentOrExtras: Any?, extract: Boolean): PrefixedBundle? {
            var extracted: PersistableBundle? = null

            when (intentOrExtras) {
                is Intent -> {
                    // The extra stored under the prefix key, as attachTo writes it, becomes the
                    // implicit bundle when it is a BaseBundle; any other type gives null.
                    val implicit = intentOrExtras.getParcelableExtra<Parcelable>(prefix) as? BaseBundle
                    extracted = extractFromIntent(log, prefix, intentOrExtras, implicit, extract)
                }
                is BaseBundle -> {
                    extracted = extractFromIntent(log, prefix, null, intentOrExtras, extract)
                }
                is Map<*, *> -> {
                    // A Map is converted into a nested PersistableBundle under the prefix key and
                    // read back, so it is filtered like any other bundle.
                    val bundle = putValue(log, prefix, prefix, intentOrExtras, PersistableBundle())
                        .getPersistableBundle(prefix)
                    extracted = extractFromIntent(log, prefix, null, bundle, extract)
                }
                null -> Unit
                else -> {
                    // Unsupported inputs yield no result, only a level 5 event; a LogEvent is
                    // printed directly and any other non-null event goes through printf.
                    if (log != null && log.isEnabled(5)) {
                        val event = log.event("__527d712e9d5d83f52e08b4588531cff49d2dca3e60084c22c17c10050e5ae263__%s", intentOrExtras)
                        if (event is LogEvent) log.print(log.tag(), 5, event)
                        else if (event != null) log.printf(log.tag(), 5, event)
                    }
                }
            }

            return wrap(log, prefix, extracted)
        }

        /** Wraps the [extras] if non-null in a prefixed bundle. */
        private fun wrap(log: Log?, prefix: String, extras: PersistableBundle?): PrefixedBundle? {
            // A null input gives null without logging; a failure while building or logging the
            // wrapper is logged at level 6 and also yields null.
            return if (extras == null) null else try {
                val size = extras.size()
                // verbose for empty bundles, debug otherwise
                val level = if (size == 0) 2 else 3
                val bundle = PrefixedBundle(prefix, extras)
                if (log != null && log.isEnabled(level)) {
                    val event = log.event("__ead68d1d067dc298bc0cb053a7fb98be__%s", bundle)
                    if (event is LogEvent) log.print(log.tag(), level, event)
                    else if (event != null) log.printf(log.tag(), level, event)
                }
                bundle
            } catch (t: Throwable) {
                if (log != null && log.isEnabled(6)) {
                    val event = log.throwableEvent(t, "__c243ba9124ed568d9d125eae97dd218dc3241fbb597b0dceb6d5cc2dbba80025__%s", extras)
                    if (event is LogEvent) log.print(log.tag(), 6, event)
                    else if (event != null) log.printf(log.tag(), 6, event)
                }
                null
            }
        }

        private fun extractFromIntent(log: Log?, prefix: String, intent: Intent?,
                                      bundle: BaseBundle?, extract: Boolean): PersistableBundle? {
            // prefixed keys in the given bundle, with the prefix removed from the keys
            var extracted = try {
                // Keys starting with the prefix lose it and other keys are kept as they are. A
                // failure here leaves extracted null, yet the intent extras are still processed.
                if (extract) filterBundle(log, prefix, bundle, FILTER_UNPREFIX) else null
            } catch (t: Throwable) {
                if (log != null && log.isEnabled(6)) {
                    val event = log.throwableEvent(t, "__79368383f7537e843f371f2ae0e30411460a769cf1b956aa7f751a12ea02fdd0e66909096fdf491e0bc035aee55e011b__%s", bundle)
                    if (event is LogEvent) log.print(log.tag(), 6, event)
                    else if (event != null) log.printf(log.tag(), 6, event)
                }
                null
            }

            // prefixed keys in intent extras, extracted with the prefix removed from the keys
            try {
                val defExtras = intent?.extras
                if (defExtras != null) {
                    if (extract) {
                        // remove the prefixed value from the extras, as filtering for [FILTER_EXTRACT]
                        // would otherwise include the filtered target itself too
                        defExtras.remove(prefix)

                        // With prefix "ab.", extras {"ab.x": 1, "y": 2} yield {"x": 1}.
                        val extracts = filterBundle(log, prefix, defExtras, FILTER_EXTRACT)

                        // Extras values are written after those of the explicit bundle, so on a
                        // shared key the extras win.
                        if (extracted != null) {
                            for (key in extracts.keySet())
                                putValue(log, prefix, key, extracts[key], extracted)
                        } else {
                            extracted = extracts
                        }
                    } else {
                        // Without extraction the prefixed keys are only removed from defExtras;
                        // the filtered result is discarded and extracted stays null.
                        filterBundle(log, prefix, defExtras, FILTER_REMOVE)
                    }
                }
            } catch (t: Throwable) {
                if (log != null && log.isEnabled(6)) {
                    val event = log.throwableEvent(t, "__7cba160bcc58859b61cc7229430a7b50ebf0e46d0ead164bb7dad8c94677fa100cd9641af81e390d47e0275c2bc5c77f__%s", intent)
                    if (event is LogEvent) log.print(log.tag(), 6, event)
                    else if (event != null) log.printf(log.tag(), 6, event)
                }
            }

            // Null and empty both become null: a null extracted makes the comparison true and
            // returns that null, and a size of 0 returns null.
            return if (extracted?.size() != 0) extracted else null
        }

        /**
         * @param prefix the prefix to use in context, have different meanings depending on the filtering applied
         * @param filter a filter applied to [bundle]
         * */
        private fun filterBundle(log: Log?, prefix: String, bundle: BaseBundle?, filter: Int): PersistableBundle {
            // A null bundle counts as having no keys and yields an empty result.
            val keys = bundle?.keySet() ?: setOf()
            val persistable = PersistableBundle(keys.size)
            var removeKeys: MutableList<String>? = null

            for (key in keys) {
                // With prefix "p_": for key "p_id", UNPREFIX and EXTRACT give "id" and PREFIX
                // keeps "p_id"; for key "name", UNPREFIX keeps it, PREFIX gives "p_name" and
                // EXTRACT skips it. An unknown filter value copies nothing.
                val newKey = when (filter) {
                    FILTER_NONE -> key
                    FILTER_UNPREFIX -> {
                        if (key.startsWith(prefix)) key.substring(prefix.length) else key
                    }
                    FILTER_PREFIX -> {
                        if (key.startsWith(prefix)) key else prefix + key
                    }
                    FILTER_EXTRACT -> {
                        if (key.startsWith(prefix)) key.substring(prefix.length) else continue
                    }
                    FILTER_REMOVE -> {
                        // REMOVE copies nothing and returns an empty bundle; prefixed keys are
                        // collected here and deleted from the source only after the loop, so the
                        // key set is not changed while it is iterated.
                        if (key.startsWith(prefix)) {
                            (removeKeys ?: ArrayList<String>(keys.size).also { removeKeys = it }).add(key)
                        }
                        continue
                    }
                    else -> continue
                }

                // Types a PersistableBundle cannot hold are logged here by putValue and left out.
                putValue(log, prefix, newKey, bundle?.get(key), persistable)
            }

            // clear excess keys
            removeKeys?.forEach { bundle?.remove(it) }

            return persistable
        }
    }
}
