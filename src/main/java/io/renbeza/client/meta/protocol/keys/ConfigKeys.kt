package io.renbeza.client.meta.protocol.keys

import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.protocol.keys.BaseKeys.key

/**
 * Keys of the config messages (stores, login, keys), read and written through the
 * bundle2.MessageBundles helpers. Each key has its own id, so the groups never collide.
 */
object ConfigKeys {

    @JvmField val VALUE = key(KeyIds.CONFIG_MESSAGE_KEYS)

    object StoreKeys {
        @JvmField val QUERY = key(KeyIds.CONFIG_MESSAGE_KEYS + 1)
        @JvmField val ID = key(KeyIds.CONFIG_MESSAGE_KEYS + 2)
        @JvmField val ACQUIRER_STORE_ID = key(KeyIds.CONFIG_MESSAGE_KEYS + 3)
        @JvmField val ACQUIRER_STORES = key(KeyIds.CONFIG_MESSAGE_KEYS + 4)
        @JvmField val PARTNER_ID = key(KeyIds.CONFIG_MESSAGE_KEYS + 5)
        @JvmField val NAME = key(KeyIds.CONFIG_MESSAGE_KEYS + 6)
        @JvmField val ADDRESS = key(KeyIds.CONFIG_MESSAGE_KEYS + 7)
        @JvmField val ZIP = key(KeyIds.CONFIG_MESSAGE_KEYS + 8)
        @JvmField val CITY = key(KeyIds.CONFIG_MESSAGE_KEYS + 9)
        @JvmField val COUNTRY = key(KeyIds.CONFIG_MESSAGE_KEYS + 10)
        @JvmField val PHONE = key(KeyIds.CONFIG_MESSAGE_KEYS + 11)
        @JvmField val BUSINESS_REGISTRATION_NUMBER = key(KeyIds.CONFIG_MESSAGE_KEYS + 12)
        @JvmField val TIME_ZONE = key(KeyIds.CONFIG_MESSAGE_KEYS + 13)
        @JvmField val PRIMARY = key(KeyIds.CONFIG_MESSAGE_KEYS + 14)
        @JvmField val LINKED = key(KeyIds.CONFIG_MESSAGE_KEYS + 15)
        @JvmField val PIN = key(KeyIds.CONFIG_MESSAGE_KEYS + 16)
    }

    object StoreListKeys {
        @JvmField val CHUNK = key(KeyIds.CONFIG_MESSAGE_KEYS + 20)
        @JvmField val COUNT = key(KeyIds.CONFIG_MESSAGE_KEYS + 21)
        @JvmField val TOTAL = key(KeyIds.CONFIG_MESSAGE_KEYS + 22)
        @JvmField val LAST = key(KeyIds.CONFIG_MESSAGE_KEYS + 23)
        @JvmField val PARTIAL = key(KeyIds.CONFIG_MESSAGE_KEYS + 24)
        @JvmField val CONSISTENT = key(KeyIds.CONFIG_MESSAGE_KEYS + 25)
        @JvmField val STATE = key(KeyIds.CONFIG_MESSAGE_KEYS + 26)
    }

    object StoreReferenceKeys {
        @JvmField val VALUE = key(KeyIds.CONFIG_MESSAGE_KEYS + 30)
        @JvmField val REFERENCE_TYPE = key(KeyIds.CONFIG_MESSAGE_KEYS + 31)
    }

    object AcquirerStoreKeys {
        @JvmField val PROCESSOR = key(KeyIds.CONFIG_MESSAGE_KEYS + 35)
        @JvmField val ACQUIRER_STORE_ID = key(KeyIds.CONFIG_MESSAGE_KEYS + 36)
        @JvmField val PRIMARY = key(KeyIds.CONFIG_MESSAGE_KEYS + 37)
    }

    object PartnerStoreKeys {
        @JvmField val LIST_HASH = key(KeyIds.CONFIG_MESSAGE_KEYS + 40)
    }

    object MessageIdKeys {
        @JvmField val MODULE = key(KeyIds.CONFIG_MESSAGE_KEYS + 45)
        @JvmField val CODE = key(KeyIds.CONFIG_MESSAGE_KEYS + 46)
        @JvmField val INVOCATION_ID = key(KeyIds.CONFIG_MESSAGE_KEYS + 47)
    }

    object LoginKeys {
        @JvmField val USERNAME = key(KeyIds.CONFIG_MESSAGE_KEYS + 50)
        @JvmField val PASSWORD = key(KeyIds.CONFIG_MESSAGE_KEYS + 51)
        @JvmField val UNLOCK_TOKEN = key(KeyIds.CONFIG_MESSAGE_KEYS + 52)
        @JvmField val FORCE = key(KeyIds.CONFIG_MESSAGE_KEYS + 53)
    }

    object RenbezaKeyKeys {
        @JvmField val TYPE = key(KeyIds.CONFIG_MESSAGE_KEYS + 55)
        @JvmField val NAME = key(KeyIds.CONFIG_MESSAGE_KEYS + 56)
        @JvmField val LAST_MODIFIED = key(KeyIds.CONFIG_MESSAGE_KEYS + 57)
        @JvmField val ENCRYPTED_PRIVATE_KEY = key(KeyIds.CONFIG_MESSAGE_KEYS + 58)
    }
}
