package io.renbeza.client.meta.keys.extras

import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.keys.createKey
import io.renbeza.client.meta.message.BundleKey

/**
 * Keys of the extras a connect, logs or task packet carries.
 */
object ExtraKeys {

    /** The core value of a packet: the client's stickiness on connect, the provider in a reply. */
    @JvmField val core: BundleKey<Any> = createKey(KeyIds.EXTRA_KEYS, null, Any::class.java)

    /** The protocols the client speaks, each packed as version shl 16 or format. */
    object protocols {
        @JvmField val key: BundleKey<IntArray> = createKey(KeyIds.EXTRA_KEYS + 1, null, IntArray::class.java)
    }

    /** The entry a task packet's extras are read from when no key is given. */
    object Default {
        @JvmField val key: BundleKey<Any> = createKey(KeyIds.EXTRA_KEYS + 2, null, Any::class.java)
    }
}
