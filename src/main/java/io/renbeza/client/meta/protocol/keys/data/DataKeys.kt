package io.renbeza.client.meta.protocol.keys.data

import android.os.PersistableBundle
import io.renbeza.client.meta.keys.KeyIds
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.keys.createKey
import io.renbeza.client.meta.keys.createStringKey

// The keys of the terminal configuration the payment app sends (stores, acquirers, terminals,
// AIDs and their policies), read by bundle2.BundleReader. Every key has its own id.

private fun bundleKey(id: Int) = createKey(id, null, PersistableBundle::class.java)
private fun stringKey(id: Int) = createStringKey(id, null)
private fun booleanKey(id: Int) = createKey(id, null, Boolean::class.java)
private fun intKey(id: Int) = createKey(id, null, Int::class.java)
private fun longKey(id: Int) = createKey(id, null, Long::class.java)

object SchemeKeys {
    @JvmField val ID = intKey(KeyIds.DATA_KEYS)
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 1)
}

object ProcessorInfoKeys {
    @JvmField val VALUE = stringKey(KeyIds.DATA_KEYS + 2)
    @JvmField val DETAILS = stringKey(KeyIds.DATA_KEYS + 3)
}

object AcquirerKeys {
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 4)
    @JvmField val PROCESSOR = stringKey(KeyIds.DATA_KEYS + 5)
    @JvmField val TERMINAL_ID = stringKey(KeyIds.DATA_KEYS + 6)
    @JvmField val SUMMARY = stringKey(KeyIds.DATA_KEYS + 7)
}

object SharedKeys {
    @JvmField val ACQUIRER_STORE_ID = stringKey(KeyIds.DATA_KEYS + 8)
}

object TerminalIdKeys {
    @JvmField val ID = stringKey(KeyIds.DATA_KEYS + 10)
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 11)
    @JvmField val CREATED = longKey(KeyIds.DATA_KEYS + 12)
    @JvmField val UPDATED = longKey(KeyIds.DATA_KEYS + 13)
    @JvmField val ENABLED = booleanKey(KeyIds.DATA_KEYS + 14)
    @JvmField val TERMINALS = bundleKey(KeyIds.DATA_KEYS + 15)
}

object StoreKeys {
    @JvmField val ID = longKey(KeyIds.DATA_KEYS + 20)
    @JvmField val MERCHANT = stringKey(KeyIds.DATA_KEYS + 21)
    @JvmField val ACQUIRER_STORES = bundleKey(KeyIds.DATA_KEYS + 22)
    @JvmField val ACQUIRER_STORE_ID = stringKey(KeyIds.DATA_KEYS + 23)
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 24)
    @JvmField val ADDRESS = stringKey(KeyIds.DATA_KEYS + 25)
    @JvmField val POSTAL_CODE = stringKey(KeyIds.DATA_KEYS + 26)
    @JvmField val CITY = stringKey(KeyIds.DATA_KEYS + 27)
    @JvmField val COUNTRY = stringKey(KeyIds.DATA_KEYS + 28)
    @JvmField val DEMO = booleanKey(KeyIds.DATA_KEYS + 29)
    @JvmField val PHONE = stringKey(KeyIds.DATA_KEYS + 30)
    @JvmField val EMAIL = stringKey(KeyIds.DATA_KEYS + 31)
    @JvmField val DESCRIPTION = stringKey(KeyIds.DATA_KEYS + 32)
}

object AcquirerTerminalKeys {
    @JvmField val PROCESSOR = stringKey(KeyIds.DATA_KEYS + 40)
    @JvmField val TERMINAL_ID = stringKey(KeyIds.DATA_KEYS + 41)
    @JvmField val STORE_ID = stringKey(KeyIds.DATA_KEYS + 42)
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 43)
    @JvmField val DEFAULT = booleanKey(KeyIds.DATA_KEYS + 44)
    @JvmField val AIDS = bundleKey(KeyIds.DATA_KEYS + 45)
    @JvmField val LOYALTY = bundleKey(KeyIds.DATA_KEYS + 46)
    @JvmField val REFUND = bundleKey(KeyIds.DATA_KEYS + 47)
    @JvmField val CANCELLATION = bundleKey(KeyIds.DATA_KEYS + 48)
}

object AidEntryKeys {
    @JvmField val AID = bundleKey(KeyIds.DATA_KEYS + 50)
    @JvmField val INDEX = intKey(KeyIds.DATA_KEYS + 51)
    @JvmField val COMPATIBLE = booleanKey(KeyIds.DATA_KEYS + 52)
}

object AidKeys {
    @JvmField val AID = stringKey(KeyIds.DATA_KEYS + 55)
    @JvmField val SCHEME = stringKey(KeyIds.DATA_KEYS + 56)
    @JvmField val NAME = stringKey(KeyIds.DATA_KEYS + 57)
}

object LoyaltyKeys {
    @JvmField val ENABLED = booleanKey(KeyIds.DATA_KEYS + 60)
}

object RefundKeys {
    @JvmField val ENABLED = booleanKey(KeyIds.DATA_KEYS + 61)
}

object CancellationKeys {
    @JvmField val ENABLED = booleanKey(KeyIds.DATA_KEYS + 62)
    @JvmField val DEADLINE = longKey(KeyIds.DATA_KEYS + 63)
    @JvmField val INTERVAL = longKey(KeyIds.DATA_KEYS + 64)
}

/**
 * The chunk info of a list of the configuration: the same keys as every other list's chunk info.
 */
object ChunkKeys {
    @JvmField val INDEX = Modules.PrefKeys.AmountKeys.key0
    @JvmField val OFFSET = Modules.PrefKeys.AmountKeys.key1
    @JvmField val TOTAL = Modules.PrefKeys.AmountKeys.key2
    @JvmField val LAST = Modules.PrefKeys.AmountKeys.key3
    @JvmField val PARTIAL = Modules.PrefKeys.AmountKeys.key4
    @JvmField val COMPLETE = Modules.PrefKeys.AmountKeys.key5
    @JvmField val KIND = Modules.PrefKeys.AmountKeys.key6
}
