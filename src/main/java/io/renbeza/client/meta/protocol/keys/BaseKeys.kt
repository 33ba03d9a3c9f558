package io.renbeza.client.meta.protocol.keys

import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.keys.createKey
import io.renbeza.client.meta.message.BundleKey

/**
 * Keys shared by the config messages (see [ConfigKeys]): the fields of a forwarded request.
 */
object BaseKeys {

    internal fun key(id: Int): BundleKey<Any> = createKey(id, null, Any::class.java)

    object RequestKeys {
        @JvmField val ID = key(KeyIds.BASE_REQUEST_KEYS)
        @JvmField val TRANSACTION_ID = key(KeyIds.BASE_REQUEST_KEYS + 1)
        @JvmField val REFERENCE = key(KeyIds.BASE_REQUEST_KEYS + 2)
        @JvmField val MESSAGE_ID = key(KeyIds.BASE_REQUEST_KEYS + 3)
        @JvmField val APP = key(KeyIds.BASE_REQUEST_KEYS + 4)
        @JvmField val ACTION_RESPONSE = key(KeyIds.BASE_REQUEST_KEYS + 5)
        @JvmField val PAYLOAD = key(KeyIds.BASE_REQUEST_KEYS + 6)
        @JvmField val STATUS_TEXT = key(KeyIds.BASE_REQUEST_KEYS + 7)
        @JvmField val COMPATIBILITY = key(KeyIds.BASE_REQUEST_KEYS + 8)
    }
}
