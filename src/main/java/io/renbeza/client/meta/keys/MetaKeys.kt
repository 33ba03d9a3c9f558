/*
 * Builds typed bundle keys, optionally recording each name in a caller's set, so that reusing a
 * name in the same set throws.
 */
package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.BundleKey

/**
 * An int key becomes its decimal text, so 7 here and "7" in the string form share one name.
 */
fun <T : Any> createKey(key: Int, set: MutableSet<String>?, type: Class<T>): BundleKey<T> =
        createKey(key.toString(), set, type)

fun <T : Any> createKey(key: String, set: MutableSet<String>?, type: Class<T>): BundleKey<T> {
    if (set != null && !set.add(key)) throw IllegalStateException("$key != $set")
    return TypedKey(key, type)
}

fun createStringKey(key: Int, set: MutableSet<String>?): BundleKey<String> = createKey(key.toString(), set, String::class.java)
