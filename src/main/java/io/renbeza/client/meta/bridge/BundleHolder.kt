/*
 * Wraps an Android bundle, which the subclass creates when none is passed, and sends each
 * key/value write, with the holder's prefix and log, through BundleWriter, returning itself for
 * chaining.
 */
package io.renbeza.client.meta.bridge

import android.os.BaseBundle
import io.renbeza.client.meta.logging2.Log2

sealed class BundleHolder<B : BaseBundle>(bundle : B? = null, val prefix: String = "", val log: Log2? = null) {

    val bundle: B = bundle ?: createBundle()

    abstract fun createBundle(): B

    /**
     * An integer key is written under its decimal string form, so 7 and "7" address the same
     * entry.
     */
    fun putValue(key : Int, value : Any?) : BundleHolder<B> {
        return putValue(key.toString(), value)
    }

    fun putValue(key : String, value : Any?) : BundleHolder<B> {
        BundleWriter.put(log, prefix, key, value, bundle)
        return this
    }

    override fun toString(): String {
        return bundle.toString()
    }

}
