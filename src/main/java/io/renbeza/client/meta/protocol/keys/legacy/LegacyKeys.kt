package io.renbeza.client.meta.protocol.keys.legacy

import android.os.PersistableBundle
import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.keys.createKey
import io.renbeza.client.meta.keys.createStringKey

/**
 * The flat terminal configuration of the protocols before the stores protocol.
 */
object LegacyKeys {
    @JvmField val TERMINAL_ID = createStringKey(KeyIds.LEGACY_KEYS, null)
    @JvmField val ACQUIRER = createKey(KeyIds.LEGACY_KEYS + 1, null, PersistableBundle::class.java)
    @JvmField val AIDS = createKey(KeyIds.LEGACY_KEYS + 2, null, PersistableBundle::class.java)
    @JvmField val DEADLINE = createKey(KeyIds.LEGACY_KEYS + 3, null, Long::class.java)
    @JvmField val TERMINAL = createKey(KeyIds.LEGACY_KEYS + 4, null, PersistableBundle::class.java)
}
