package io.renbeza.client.meta.bridge

import android.os.BaseBundle
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.meta.logging2.Log2
import java.io.Serializable

/**
 * Writes a value of any supported type into a bundle under the prefixed key; null removes the key,
 * and a value the bundle cannot hold is logged and left out.
 */
internal object BundleWriter {

    fun put(log: Log2?, prefix: String, key: String, value: Any?, bundle: BaseBundle) {
        val name = prefix + key
        when (value) {
            null -> bundle.remove(name)
            is String -> bundle.putString(name, value)
            is Int -> bundle.putInt(name, value)
            is Long -> bundle.putLong(name, value)
            is Double -> bundle.putDouble(name, value)
            is Boolean -> bundle.putBoolean(name, value)
            is Array<*> -> if (value.isArrayOf<String>()) bundle.putStringArray(name, value as Array<String>) else unsupported(log, name, value)
            is IntArray -> bundle.putIntArray(name, value)
            is LongArray -> bundle.putLongArray(name, value)
            is DoubleArray -> bundle.putDoubleArray(name, value)
            is BooleanArray -> bundle.putBooleanArray(name, value)
            // byte, char and short arrays go in as int arrays, which the typed readers narrow back
            is ByteArray -> bundle.putIntArray(name, IntArray(value.size) { value[it].toInt() })
            is CharArray -> bundle.putIntArray(name, IntArray(value.size) { value[it].code })
            is ShortArray -> bundle.putIntArray(name, IntArray(value.size) { value[it].toInt() })
            is Enum<*> -> bundle.putString(name, value.name)
            is PersistableBundle -> when (bundle) {
                is PersistableBundle -> bundle.putPersistableBundle(name, value)
                is Bundle -> bundle.putParcelable(name, value)
                else -> unsupported(log, name, value)
            }
            else -> when {
                bundle is Bundle && value is Bundle -> bundle.putBundle(name, value)
                bundle is Bundle && value is Parcelable -> bundle.putParcelable(name, value)
                bundle is Bundle && value is Serializable -> bundle.putSerializable(name, value)
                bundle is Bundle && value is CharSequence -> bundle.putCharSequence(name, value)
                else -> unsupported(log, name, value)
            }
        }
    }

    private fun unsupported(log: Log2?, name: String, value: Any) {
        log?.log(Log.WARN, "%s: %s not supported", name, value.javaClass.name)
    }
}

/**
 * The entries of [map] as a bundle, each under its key's text; null for a null map.
 */
fun mapToBundle(map: Map<*, *>?): PersistableBundle? = map?.let {
    PersistableBundle().apply {
        for ((key, value) in it) BundleWriter.put(null, "", key.toString(), value, this)
    }
}
