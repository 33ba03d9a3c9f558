package io.renbeza.client.meta.protocol.keys

import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.keys.createStringKey

/**
 * A localized message the payment app sends: its key, text, locale tag and origin.
 */
object MessageKeys {
    @JvmField val MESSAGE_KEY = createStringKey(KeyIds.MESSAGE_KEYS, null)
    @JvmField val MESSAGE = createStringKey(KeyIds.MESSAGE_KEYS + 1, null)
    @JvmField val LOCALE = createStringKey(KeyIds.MESSAGE_KEYS + 2, null)
    @JvmField val ORIGIN = createStringKey(KeyIds.MESSAGE_KEYS + 3, null)
}
