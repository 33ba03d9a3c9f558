/*
 * Defines the typed keys the client uses to read and write PersistableBundle messages. The keys
 * fall into three families, PrefKeys, BundleKeys and ErrorKeys, and each family passes its own
 * HashSet to every createKey or createStringKey call it makes. Kotlin objects initialize lazily,
 * so a nested group creates its keys only when it is first touched. Many named fields are aliases
 * that hold the same key object as a numbered keyN field, so several names write one bundle entry.
 * ModuleRegistry maps module ids to message-id sets, and namesFor returns a family's name view
 * after first touching that family's key-creating groups.
 */
package io.renbeza.client.meta.keys

import android.os.PersistableBundle
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.ModuleList
import java.util.Collections

interface Modules {

    /**
     * Holds the module id constants that ModuleRegistry copies, the ModuleRegistry reference, and
     * VALUE, the one key created without any name set. Every other key in this declaration gets
     * keySet or KEY_SET.
     */
    companion object {

        /**
         * Points at the same ModuleRegistry singleton.
         */
        val REGISTRY: ModuleRegistry = ModuleRegistry

        // Predefined module types

        const val MODULE_ZERO = 0
        /**
         * These are compile-time constants. ModuleRegistry's copies, and the when branches in
         * ModuleRegistry.get, are therefore inlined numbers, and reading them never runs this
         * companion's initializer.
         */
        const val MODULE_ONE = 1
        const val MODULE_TEN = 10
        const val MODULE_TWENTY = 20

        /**
         * The single value of a plain reply (a tier name, an acknowledgement); its type varies.
         */
        val VALUE = createKey(KeyIds.VALUE_KEY, null, Any::class.java)

    }

    /**
     * Groups keys by topic, and every group shares keySet. A nested object creates its keys only
     * when code first touches it. Until then, its names are absent from keys, which is why
     * ModuleRegistry.prefNames touches each key-creating group before it returns the view.
     */
    object PrefKeys {
        // Every key created below registers its name in this set
        val keySet = HashSet<String>()
        /**
         * Returns a read-only view over keySet, not a copy. A new wrapper is built on each get,
         * and it shows names added after it was obtained.
         */
        val keys: Set<String> get() = Collections.unmodifiableSet(keySet)

        /**
         * keySet is declared above this field, and properties initialize top to bottom, so the set
         * is already assigned when this createKey call receives it. Moving keySet below any key
         * would hand createKey an unassigned set. This key is created in PrefKeys' own
         * initializer, independent of the nested groups.
         */
        @JvmField
        val key0 = createKey(KeyIds.prefKeys().toString(), keySet, Any::class.java)

        /**
         * The named fields at the end of this group are aliases holding the same objects as key0
         * to key5. They must stay below the keyN fields they copy, because object fields
         * initialize in order and an alias declared first would capture null. key6, the only
         * nested-bundle key here, has no alias.
         */
        object TerminalKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.terminalKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.TERMINAL_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.TERMINAL_KEYS_2, keySet)
            @JvmField
            val key3 = createKey(KeyIds.TERMINAL_KEYS_3.toString(), keySet, DoubleArray::class.java)
            @JvmField
            val key4 = createKey(KeyIds.TERMINAL_KEYS_4.toString(), keySet, Double::class.java)
            @JvmField
            val key5 = createStringKey(KeyIds.TERMINAL_KEYS_5, keySet)
            @JvmField
            val key6 = createKey(KeyIds.TERMINAL_KEYS_6.toString(), keySet, PersistableBundle::class.java)
            @JvmField val NAME = key0
            @JvmField val ORIGIN = key1
            @JvmField val EMPLOYEE_REFERENCE = key2
            // PERCENTAGES resolves to key3, whose value class is DoubleArray. HIGH_TIP resolves to
            // key4, which carries a single Double.
            @JvmField val PERCENTAGES = key3
            @JvmField val HIGH_TIP = key4
            @JvmField val VARIANT = key5
        }

        /**
         * Holds two keys with no aliases. key0 is a nested PersistableBundle key, and key1 comes
         * from createStringKey.
         */
        object LocaleKeys {
            @JvmField
            val key0 = createKey(KeyIds.localeKeys().toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key1 = createStringKey(KeyIds.LOCALE_KEYS_1, keySet)
        }

        /**
         * Uses two id schemes. key0 and key1 take their ids from KeyIds.profileKeys() and
         * PROFILE_KEYS_1 and are aliased as LOCALE and STATUS. ENTITY through FIELDS take
         * consecutive offsets 0 to 5 from KeyIds.PROFILE_KEYS_EXT. A key appended to that run
         * takes offset 6; reusing an existing offset would give two createKey calls the same id
         * argument.
         */
        object ProfileKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.profileKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.PROFILE_KEYS_1, keySet)
            @JvmField val LOCALE = key0
            @JvmField val STATUS = key1
            @JvmField val ENTITY = createStringKey(KeyIds.PROFILE_KEYS_EXT, keySet)
            @JvmField val SCHEME = createKey(KeyIds.PROFILE_KEYS_EXT + 1, keySet, PersistableBundle::class.java)
            @JvmField val STORE = createKey(KeyIds.PROFILE_KEYS_EXT + 2, keySet, PersistableBundle::class.java)
            /**
             * TEMPLATE is the only key in this group typed Any, so its value class is not narrowed
             * the way the PersistableBundle keys around it are.
             */
            @JvmField val TEMPLATE = createKey(KeyIds.PROFILE_KEYS_EXT + 3, keySet, Any::class.java)
            @JvmField val BYTES = createKey(KeyIds.PROFILE_KEYS_EXT + 4, keySet, PersistableBundle::class.java)
            @JvmField val FIELDS = createKey(KeyIds.PROFILE_KEYS_EXT + 5, keySet, PersistableBundle::class.java)
        }

        /**
         * ID is the Int key key0 and NAME is key1. key2 has no alias.
         */
        object TimeoutKeys {
            @JvmField
            val key0 = createKey(KeyIds.timeoutKeys().toString(), keySet, Int::class.java)
            @JvmField
            val key1 = createStringKey(KeyIds.TIMEOUT_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.TIMEOUT_KEYS_2, keySet)
            @JvmField val ID = key0
            @JvmField val NAME = key1
        }

        /**
         * Holds four createStringKey keys with no aliases, so they are reached only as key0 to
         * key3.
         */
        object HostKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.hostKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.HOST_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.HOST_KEYS_2, keySet)
            @JvmField
            val key3 = createStringKey(KeyIds.HOST_KEYS_3, keySet)
        }

        /**
         * Mixes value classes: two createStringKey keys, then Long key2 and key3, Boolean key4 and
         * a nested PersistableBundle in key5. The class passed to createKey fixes the type each
         * key carries.
         */
        object StoreProcessorKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.storeProcessorKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.STORE_PROCESSOR_KEYS_1, keySet)
            @JvmField
            val key2 = createKey(KeyIds.STORE_PROCESSOR_KEYS_2.toString(), keySet, Long::class.java)
            @JvmField
            val key3 = createKey(KeyIds.STORE_PROCESSOR_KEYS_3.toString(), keySet, Long::class.java)
            @JvmField
            val key4 = createKey(KeyIds.STORE_PROCESSOR_KEYS_4.toString(), keySet, Boolean::class.java)
            @JvmField
            val key5 = createKey(KeyIds.STORE_PROCESSOR_KEYS_5.toString(), keySet, PersistableBundle::class.java)
        }

        /**
         * Holds one Boolean key in a group of its own, as EnabledKeys does. Touching either group
         * therefore creates only that group's key.
         */
        object FeatureKeys {
            @JvmField
            val key0 = createKey(KeyIds.featureKeys().toString(), keySet, Boolean::class.java)
        }

        object EnabledKeys {
            @JvmField
            val key0 = createKey(KeyIds.enabledKeys().toString(), keySet, Boolean::class.java)
        }

        /**
         * Holds a Boolean key in key0 followed by two Long keys. None of them has an alias.
         */
        object ScheduleKeys {
            @JvmField
            val key0 = createKey(KeyIds.scheduleKeys().toString(), keySet, Boolean::class.java)
            @JvmField
            val key1 = createKey(KeyIds.SCHEDULE_KEYS_1.toString(), keySet, Long::class.java)
            @JvmField
            val key2 = createKey(KeyIds.SCHEDULE_KEYS_2.toString(), keySet, Long::class.java)
        }

        /**
         * This is the largest group. key0 to key32 are created first and aliased by name
         * afterwards. From key17 on, most keys carry nested PersistableBundles, so a value such as
         * AMOUNT or CARD is a sub-bundle with keys of its own, not a scalar.
         */
        object DiagnosticKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.diagnosticKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_2, keySet)
            @JvmField
            val key3 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_3, keySet)
            @JvmField
            val key4 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_4, keySet)
            @JvmField
            val key5 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_5, keySet)
            @JvmField
            val key6 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_6, keySet)
            @JvmField
            val key7 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_7, keySet)
            @JvmField
            val key8 = createKey(KeyIds.DIAGNOSTIC_KEYS_8.toString(), keySet, Long::class.java)
            @JvmField
            val key9 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_9, keySet)
            @JvmField
            val key10 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_10, keySet)
            @JvmField
            val key11 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_11, keySet)
            @JvmField
            val key12 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_12, keySet)
            @JvmField
            val key13 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_13, keySet)
            @JvmField
            val key14 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_14, keySet)
            @JvmField
            val key15 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_15, keySet)
            @JvmField
            val key16 = createKey(KeyIds.DIAGNOSTIC_KEYS_16.toString(), keySet, Boolean::class.java)
            @JvmField
            val key17 = createStringKey(KeyIds.DIAGNOSTIC_KEYS_17, keySet)
            @JvmField
            val key18 = createKey(KeyIds.DIAGNOSTIC_KEYS_18.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key19 = createKey(KeyIds.DIAGNOSTIC_KEYS_19.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key20 = createKey(KeyIds.DIAGNOSTIC_KEYS_20.toString(), keySet, Long::class.java)
            @JvmField
            val key21 = createKey(KeyIds.DIAGNOSTIC_KEYS_21.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key22 = createKey(KeyIds.DIAGNOSTIC_KEYS_22.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key23 = createKey(KeyIds.DIAGNOSTIC_KEYS_23.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key24 = createKey(KeyIds.DIAGNOSTIC_KEYS_24.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key25 = createKey(KeyIds.DIAGNOSTIC_KEYS_25.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key26 = createKey(KeyIds.DIAGNOSTIC_KEYS_26.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key27 = createKey(KeyIds.DIAGNOSTIC_KEYS_27.toString(), keySet, Boolean::class.java)
            @JvmField
            val key28 = createKey(KeyIds.DIAGNOSTIC_KEYS_28.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key29 = createKey(KeyIds.DIAGNOSTIC_KEYS_29.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key30 = createKey(KeyIds.DIAGNOSTIC_KEYS_30.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key31 = createKey(KeyIds.DIAGNOSTIC_KEYS_31.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key32 = createKey(KeyIds.DIAGNOSTIC_KEYS_32.toString(), keySet, PersistableBundle::class.java)
            @JvmField val SDK_REFERENCE_NUMBER = key0
            @JvmField val REQUEST_ID = key1
            @JvmField val ENTITY = key2
            @JvmField val POS_REFERENCE_NUMBER = key3
            @JvmField val BATCH_NUMBER = key4
            @JvmField val TRANSACTION_NUMBER = key5
            @JvmField val BATCH_TYPE = key6
            @JvmField val TPN = key7
            /**
             * TIMESTAMP is key8, a Long key. The other aliases up to STAN point at createStringKey
             * keys.
             */
            @JvmField val TIMESTAMP = key8
            @JvmField val TARGET_LABEL = key9
            @JvmField val TRANSACTION_TYPE = key10
            @JvmField val CVM = key11
            @JvmField val TRANSACTION_STATE = key12
            @JvmField val PAYMENT_PROCESSOR = key13
            @JvmField val ACQUIRER_REFERENCE = key14
            @JvmField val STAN = key15
            @JvmField val RECEIPT_AUTO_REQUESTED = key16
            /**
             * The alias list skips key17. From here on, each name therefore points one key further
             * than its position in the list suggests: AID is key18, AMOUNT is key19, and
             * PREDEFINED_DATA is key32.
             */
            @JvmField val AID = key18
            @JvmField val AMOUNT = key19
            @JvmField val EXTRA_SECTIONS = key20
            @JvmField val SURCHARGE_AMOUNT = key21
            @JvmField val STORE = key22
            @JvmField val CARD = key23
            @JvmField val TERMINAL_REF = key24
            @JvmField val RECEIPT_TOKEN = key25
            @JvmField val ACQUIRER = key26
            @JvmField val SURCHARGE = key27
            @JvmField val ACQUIRER_DATA = key28
            @JvmField val SCHEME = key29
            @JvmField val POS_DATA = key30
            @JvmField val RECEIPT = key31
            @JvmField val PREDEFINED_DATA = key32
        }

        /**
         * Holds a single key, and TOKEN is another name for it.
         */
        object CardKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.cardKeys(), keySet)
            @JvmField val TOKEN = key0
        }

        /**
         * key0 is typed Any, so its value class is not narrowed, unlike the createStringKey key1
         * beside it.
         */
        object StatusKeys {
            @JvmField
            val key0 = createKey(KeyIds.statusKeys().toString(), keySet, Any::class.java)
            @JvmField
            val key1 = createStringKey(KeyIds.STATUS_KEYS_1, keySet)
        }

        /**
         * A field name can appear in several groups as a different key. AID here is a
         * createStringKey key, while DiagnosticKeys.AID and SyncKeys.AID are nested
         * PersistableBundle keys. A reference therefore has to name the group to get the intended
         * key.
         */
        object MerchantKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.merchantKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.MERCHANT_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.MERCHANT_KEYS_2, keySet)
            @JvmField val AID = key0
            @JvmField val NAME = key1
            @JvmField val SCHEME = key2
        }

        /**
         * Holds sixteen keys, none with an alias. Most come from createStringKey. key2 is a nested
         * PersistableBundle, key11 and key15 are Boolean, and key12 is Int.
         */
        object PaymentKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.paymentKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.PAYMENT_KEYS_1, keySet)
            @JvmField
            val key2 = createKey(KeyIds.PAYMENT_KEYS_2.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key3 = createStringKey(KeyIds.PAYMENT_KEYS_3, keySet)
            @JvmField
            val key4 = createStringKey(KeyIds.PAYMENT_KEYS_4, keySet)
            @JvmField
            val key5 = createStringKey(KeyIds.PAYMENT_KEYS_5, keySet)
            @JvmField
            val key6 = createStringKey(KeyIds.PAYMENT_KEYS_6, keySet)
            @JvmField
            val key7 = createStringKey(KeyIds.PAYMENT_KEYS_7, keySet)
            @JvmField
            val key8 = createStringKey(KeyIds.PAYMENT_KEYS_8, keySet)
            @JvmField
            val key9 = createStringKey(KeyIds.PAYMENT_KEYS_9, keySet)
            @JvmField
            val key10 = createStringKey(KeyIds.PAYMENT_KEYS_10, keySet)
            @JvmField
            val key11 = createKey(KeyIds.PAYMENT_KEYS_11.toString(), keySet, Boolean::class.java)
            @JvmField
            val key12 = createKey(KeyIds.PAYMENT_KEYS_12.toString(), keySet, Int::class.java)
            @JvmField
            val key13 = createStringKey(KeyIds.PAYMENT_KEYS_13, keySet)
            @JvmField
            val key14 = createStringKey(KeyIds.PAYMENT_KEYS_14, keySet)
            @JvmField
            val key15 = createKey(KeyIds.PAYMENT_KEYS_15.toString(), keySet, Boolean::class.java)
        }

        /**
         * PROCESSOR and ACQUIRER_STORE_ID are createStringKey keys. DEFAULT is the Boolean key2.
         */
        object AcquirerStoreKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.acquirerStoreKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.ACQUIRER_STORE_KEYS_1, keySet)
            @JvmField
            val key2 = createKey(KeyIds.ACQUIRER_STORE_KEYS_2.toString(), keySet, Boolean::class.java)
            @JvmField val PROCESSOR = key0
            @JvmField val ACQUIRER_STORE_ID = key1
            @JvmField val DEFAULT = key2
        }

        /**
         * Holds four createStringKey keys and a Boolean in key4, followed by four nested
         * PersistableBundle keys in key5 to key8. None of them has an alias.
         */
        object BroadcastKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.broadcastKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.BROADCAST_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.BROADCAST_KEYS_2, keySet)
            @JvmField
            val key3 = createStringKey(KeyIds.BROADCAST_KEYS_3, keySet)
            @JvmField
            val key4 = createKey(KeyIds.BROADCAST_KEYS_4.toString(), keySet, Boolean::class.java)
            @JvmField
            val key5 = createKey(KeyIds.BROADCAST_KEYS_5.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key6 = createKey(KeyIds.BROADCAST_KEYS_6.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key7 = createKey(KeyIds.BROADCAST_KEYS_7.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key8 = createKey(KeyIds.BROADCAST_KEYS_8.toString(), keySet, PersistableBundle::class.java)
        }

        /**
         * Holds a nested bundle, an Int and a Boolean key.
         */
        object AuthKeys {
            @JvmField
            val key0 = createKey(KeyIds.authKeys().toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key1 = createKey(KeyIds.AUTH_KEYS_1.toString(), keySet, Int::class.java)
            @JvmField
            val key2 = createKey(KeyIds.AUTH_KEYS_2.toString(), keySet, Boolean::class.java)
        }

        /**
         * Apart from the Boolean key0, every key here carries a primitive array. key1, key3 and
         * key4 are CharArray, and key2 is IntArray.
         */
        object FeatureKeysExt {
            @JvmField
            val key0 = createKey(KeyIds.featureKeysExt().toString(), keySet, Boolean::class.java)
            @JvmField
            val key1 = createKey(KeyIds.FEATURE_KEYS_EXT_1.toString(), keySet, CharArray::class.java)
            @JvmField
            val key2 = createKey(KeyIds.FEATURE_KEYS_EXT_2.toString(), keySet, IntArray::class.java)
            @JvmField
            val key3 = createKey(KeyIds.FEATURE_KEYS_EXT_3.toString(), keySet, CharArray::class.java)
            @JvmField
            val key4 = createKey(KeyIds.FEATURE_KEYS_EXT_4.toString(), keySet, CharArray::class.java)
        }

        /**
         * key2 carries a Long and key3 a ByteArray. The first two come from createStringKey.
         */
        object ZoneKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.zoneKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.ZONE_KEYS_1, keySet)
            @JvmField
            val key2 = createKey(KeyIds.ZONE_KEYS_2.toString(), keySet, Long::class.java)
            @JvmField
            val key3 = createKey(KeyIds.ZONE_KEYS_3.toString(), keySet, ByteArray::class.java)
        }

        /**
         * All three keys are Int keys. CATEGORY, CODE and SEQUENCE name key0, key1 and key2 in
         * order.
         */
        object LimitKeys {
            @JvmField
            val key0 = createKey(KeyIds.limitKeys().toString(), keySet, Int::class.java)
            @JvmField
            val key1 = createKey(KeyIds.LIMIT_KEYS_1.toString(), keySet, Int::class.java)
            @JvmField
            val key2 = createKey(KeyIds.LIMIT_KEYS_2.toString(), keySet, Int::class.java)
            @JvmField val CATEGORY = key0
            @JvmField val CODE = key1
            @JvmField val SEQUENCE = key2
        }

        /**
         * Creates the seven keys key0 to key6 that several families of names share: the names
         * below, PageKeys, and BundleKeys.Listing.Info. For example, chunk, VALUE, cvmCount,
         * PageKeys.PAGE and Listing.Info.version are all key0, one Int key. A value written
         * through any of these names is read back through all the others, so two codecs that need
         * separate values cannot both use one bundle.
         */
        object AmountKeys {
            @JvmField
            val key0 = createKey(KeyIds.amountKeys().toString(), keySet, Int::class.java)
            @JvmField
            val key1 = createKey(KeyIds.AMOUNT_KEYS_1.toString(), keySet, Int::class.java)
            @JvmField
            val key2 = createKey(KeyIds.AMOUNT_KEYS_2.toString(), keySet, Int::class.java)
            @JvmField
            val key3 = createKey(KeyIds.AMOUNT_KEYS_3.toString(), keySet, Boolean::class.java)
            @JvmField
            val key4 = createKey(KeyIds.AMOUNT_KEYS_4.toString(), keySet, Boolean::class.java)
            @JvmField
            val key5 = createKey(KeyIds.AMOUNT_KEYS_5.toString(), keySet, Boolean::class.java)
            @JvmField
            val key6 = createKey(KeyIds.AMOUNT_KEYS_6.toString(), keySet, Int::class.java)
            // The chunk (page) info of a list message, under the names its three codecs use.
            @JvmField val chunk = key0
            /**
             * The value classes follow the key, not the name. start and count are Int keys, last,
             * capped and hasMore are Boolean keys, and kind is the Int key6.
             */
            @JvmField val start = key1
            @JvmField val count = key2
            @JvmField val last = key3
            @JvmField val capped = key4
            @JvmField val hasMore = key5
            @JvmField val kind = key6
            /**
             * This second naming matches the same keys by position, from VALUE as key0 to MODE as
             * key6.
             */
            @JvmField val VALUE = key0
            @JvmField val SCALE = key1
            @JvmField val LIMIT = key2
            @JvmField val EXACT = key3
            @JvmField val ZERO_ALLOWED = key4
            @JvmField val ENABLED = key5
            @JvmField val MODE = key6
            /**
             * AMOUNT and PERCENTAGE are the only keys this group creates after the keyN run. They
             * take offsets 0 and 1 from KeyIds.AMOUNT_KEYS_EXT and, unlike key0 to key6, are
             * shared with no other group.
             */
            @JvmField val AMOUNT = createKey(KeyIds.AMOUNT_KEYS_EXT, keySet, PersistableBundle::class.java)
            @JvmField val PERCENTAGE = createKey(KeyIds.AMOUNT_KEYS_EXT + 1, keySet, Double::class.java)
            /**
             * This third naming covers only part of the run. cvmCount, cvmIndex, total, more and
             * all reuse key0, key1, key2, key4 and key5, and skip key3 and key6. As a result, more
             * is the Boolean key4 and total is the Int key2.
             */
            @JvmField val cvmCount = key0
            @JvmField val cvmIndex = key1
            @JvmField val total = key2
            @JvmField val more = key4
            @JvmField val all = key5
        }

        /**
         * MINOR is the Long key0 and CURRENCY is key1.
         */
        object CounterKeys {
            @JvmField
            val key0 = createKey(KeyIds.counterKeys().toString(), keySet, Long::class.java)
            @JvmField
            val key1 = createStringKey(KeyIds.COUNTER_KEYS_1, keySet)
            @JvmField val MINOR = key0
            @JvmField val CURRENCY = key1
        }

        /**
         * TERMINAL_ID and STORE_CARD alias key0 and key1. key2 has no alias.
         */
        object ReceiptKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.receiptKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.RECEIPT_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.RECEIPT_KEYS_2, keySet)
            @JvmField val TERMINAL_ID = key0
            @JvmField val STORE_CARD = key1
        }

        /**
         * Holds a single IntArray key.
         */
        object LevelKeys {
            @JvmField
            val key0 = createKey(KeyIds.levelKeys().toString(), keySet, IntArray::class.java)
        }

        object TextKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.textKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.TEXT_KEYS_1, keySet)
        }

        /**
         * Holds a mix of keys: key0, key3, key4 and key5 come from createStringKey, key2 is typed
         * Any, and key1, key6, key7 and key8 are nested PersistableBundle keys.
         */
        object BundleSetKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.bundleSetKeys(), keySet)
            @JvmField
            val key1 = createKey(KeyIds.BUNDLE_SET_KEYS_1.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key2 = createKey(KeyIds.BUNDLE_SET_KEYS_2.toString(), keySet, Any::class.java)
            @JvmField
            val key3 = createStringKey(KeyIds.BUNDLE_SET_KEYS_3, keySet)
            @JvmField
            val key4 = createStringKey(KeyIds.BUNDLE_SET_KEYS_4, keySet)
            @JvmField
            val key5 = createStringKey(KeyIds.BUNDLE_SET_KEYS_5, keySet)
            @JvmField
            val key6 = createKey(KeyIds.BUNDLE_SET_KEYS_6.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key7 = createKey(KeyIds.BUNDLE_SET_KEYS_7.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key8 = createKey(KeyIds.BUNDLE_SET_KEYS_8.toString(), keySet, PersistableBundle::class.java)
        }

        /**
         * Holds a single ByteArray key.
         */
        object BinaryKeys {
            @JvmField
            val key0 = createKey(KeyIds.binaryKeys().toString(), keySet, ByteArray::class.java)
        }

        /**
         * key2 is a nested PersistableBundle key, and the other three come from createStringKey.
         */
        object RecordKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.recordKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.RECORD_KEYS_1, keySet)
            @JvmField
            val key2 = createKey(KeyIds.RECORD_KEYS_2.toString(), keySet, PersistableBundle::class.java)
            @JvmField
            val key3 = createStringKey(KeyIds.RECORD_KEYS_3, keySet)
        }

        /**
         * key3 to key6 are Long keys between createStringKey keys. None has an alias.
         */
        object HistoryKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.historyKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.HISTORY_KEYS_1, keySet)
            @JvmField
            val key2 = createStringKey(KeyIds.HISTORY_KEYS_2, keySet)
            @JvmField
            val key3 = createKey(KeyIds.HISTORY_KEYS_3.toString(), keySet, Long::class.java)
            @JvmField
            val key4 = createKey(KeyIds.HISTORY_KEYS_4.toString(), keySet, Long::class.java)
            @JvmField
            val key5 = createKey(KeyIds.HISTORY_KEYS_5.toString(), keySet, Long::class.java)
            @JvmField
            val key6 = createKey(KeyIds.HISTORY_KEYS_6.toString(), keySet, Long::class.java)
            @JvmField
            val key7 = createStringKey(KeyIds.HISTORY_KEYS_7, keySet)
        }

        /**
         * Holds two createStringKey keys with no aliases.
         */
        object LabelKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.labelKeys(), keySet)
            @JvmField
            val key1 = createStringKey(KeyIds.LABEL_KEYS_1, keySet)
        }

        /**
         * Creates no keys of its own, because every field is an AmountKeys key. Reading any of
         * them initializes AmountKeys first, which creates key0 to key6. This is why prefNames can
         * omit PageKeys without losing names.
         */
        object PageKeys {
            @JvmField val PAGE = AmountKeys.key0
            @JvmField val COUNT = AmountKeys.key1
            @JvmField val LIMIT = AmountKeys.key2
            @JvmField val LAST = AmountKeys.key3
            @JvmField val PARTIAL = AmountKeys.key4
            @JvmField val ASCENDING = AmountKeys.key5
            @JvmField val ORDER = AmountKeys.key6
        }

        /**
         * Has no numbered keyN fields. Every key takes an offset, 0 to 5, from KeyIds.LOG_KEYS, so
         * a new key would take offset 6. CASHBACK and TIPS carry Longs, and the rest come from
         * createStringKey.
         */
        object LogKeys {
            @JvmField val CURRENCY = createStringKey(KeyIds.LOG_KEYS, keySet)
            @JvmField val AMOUNT = createStringKey(KeyIds.LOG_KEYS + 1, keySet)
            @JvmField val CASHBACK = createKey(KeyIds.LOG_KEYS + 2, keySet, Long::class.java)
            @JvmField val TIPS = createKey(KeyIds.LOG_KEYS + 3, keySet, Long::class.java)
            @JvmField val BATCH_NUMBER = createStringKey(KeyIds.LOG_KEYS + 4, keySet)
            @JvmField val TRANSACTION_COUNT = createStringKey(KeyIds.LOG_KEYS + 5, keySet)
        }

        /**
         * Takes offsets 0 to 3 from KeyIds.SYNC_KEYS. AID is the only nested PersistableBundle key
         * among them.
         */
        object SyncKeys {
            @JvmField val PROCESSOR = createStringKey(KeyIds.SYNC_KEYS, keySet)
            @JvmField val PROCESSOR_CODE = createStringKey(KeyIds.SYNC_KEYS + 1, keySet)
            @JvmField val AID = createKey(KeyIds.SYNC_KEYS + 2, keySet, PersistableBundle::class.java)
            @JvmField val LOCALE = createStringKey(KeyIds.SYNC_KEYS + 3, keySet)
        }

        /**
         * Takes offsets 0 and 1 from KeyIds.CARD_INFO_KEYS.
         */
        object CardInfoKeys {
            @JvmField val NUMBER = createStringKey(KeyIds.CARD_INFO_KEYS, keySet)
            @JvmField val LABEL = createStringKey(KeyIds.CARD_INFO_KEYS + 1, keySet)
        }

        /**
         * Holds one ByteArray key at KeyIds.KEY_STORE_KEYS.
         */
        object KeyStoreKeys {
            @JvmField val BYTES = createKey(KeyIds.KEY_STORE_KEYS, keySet, ByteArray::class.java)
        }

        /**
         * Holds one nested PersistableBundle key at KeyIds.BINDING_KEYS.
         */
        object BindingKeys {
            @JvmField val BINDING = createKey(KeyIds.BINDING_KEYS, keySet, PersistableBundle::class.java)
        }
    }

    /**
     * Forms the second family. Its seven top-level keys are all nested PersistableBundle keys, and
     * its nested groups add further keys. All of them are created with KEY_SET, a set separate
     * from PrefKeys.keySet, so ModuleRegistry can report the two families apart.
     */
    object BundleKeys {
        // Every key created below registers its name in this set
        val KEY_SET = HashSet<String>()
        /**
         * This is the same kind of live, read-only view as PrefKeys.keys, built over KEY_SET.
         */
        val keys: Set<String> get() = Collections.unmodifiableSet(KEY_SET)

        /**
         * flagsKey takes its id from a KeyIds function call, and the other six take theirs from
         * KeyIds constants. KEY_SET is declared above all of them, so it is assigned before the
         * first createKey call reads it.
         */
        @JvmField
        val flagsKey = createKey(KeyIds.flagsBundle().toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val deviceKey = createKey(KeyIds.DEVICE_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val configKey = createKey(KeyIds.CONFIG_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val networkKey = createKey(KeyIds.NETWORK_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val userKey = createKey(KeyIds.USER_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val sessionKey = createKey(KeyIds.SESSION_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val timeKey = createKey(KeyIds.TIME_BUNDLE.toString(), KEY_SET, PersistableBundle::class.java)

        /** The transaction options of a request, in their own bundle from optionsBundleVersion on. */
        val OPTIONS = createKey(KeyIds.OPTIONS_BUNDLE, KEY_SET, PersistableBundle::class.java)

        // The nested bundles of a request header, under the names the header codec uses.
        val clientInfo get() = configKey
        /**
         * These properties are getters, not stored fields. Each read returns one of the seven keys
         * above, and Java reaches them through BundleKeys.INSTANCE getters, not as static fields.
         * The header names do not follow the field names: session returns networkKey, requestInfo
         * returns userKey and descriptor returns deviceKey.
         */
        val clientSession get() = sessionKey
        val descriptor get() = deviceKey
        val requestInfo get() = userKey
        val session get() = networkKey
        val time get() = timeKey

        /**
         * key0 to key17 span Boolean, PersistableBundle, String array, IntArray, Int and Long
         * keys. The aliases cover key0 to key12 in order, so unlocked is the Boolean key0 and
         * defaultScheme is the Int key11. key13 to key17 are reachable only by number.
         */
        object FlagKeys {
            @JvmField
            val key0 = createKey(KeyIds.flagKeys().toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key1 = createKey(KeyIds.FLAG_KEYS_1.toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key2 = createKey(KeyIds.FLAG_KEYS_2.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key3 = createKey(KeyIds.FLAG_KEYS_3.toString(), KEY_SET, PersistableBundle::class.java)
            /**
             * On the JVM, Array<String>::class.java is the String[] class, so this key and key5,
             * key6 and key9 carry arrays of strings, not single strings.
             */
            @JvmField
            val key4 = createKey(KeyIds.FLAG_KEYS_4.toString(), KEY_SET, Array<String>::class.java)
            @JvmField
            val key5 = createKey(KeyIds.FLAG_KEYS_5.toString(), KEY_SET, Array<String>::class.java)
            @JvmField
            val key6 = createKey(KeyIds.FLAG_KEYS_6.toString(), KEY_SET, Array<String>::class.java)
            @JvmField
            val key7 = createKey(KeyIds.FLAG_KEYS_7.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key8 = createKey(KeyIds.FLAG_KEYS_8.toString(), KEY_SET, IntArray::class.java)
            @JvmField
            val key9 = createKey(KeyIds.FLAG_KEYS_9.toString(), KEY_SET, Array<String>::class.java)
            @JvmField
            val key10 = createKey(KeyIds.FLAG_KEYS_10.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key11 = createKey(KeyIds.FLAG_KEYS_11.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key12 = createStringKey(KeyIds.FLAG_KEYS_12, KEY_SET)
            @JvmField
            val key13 = createKey(KeyIds.FLAG_KEYS_13.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key14 = createStringKey(KeyIds.FLAG_KEYS_14, KEY_SET)
            @JvmField
            val key15 = createKey(KeyIds.FLAG_KEYS_15.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key16 = createKey(KeyIds.FLAG_KEYS_16.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key17 = createKey(KeyIds.FLAG_KEYS_17.toString(), KEY_SET, Long::class.java)
            @JvmField val unlocked = key0
            @JvmField val locked = key1
            @JvmField val schemeBundle = key2
            @JvmField val terminal = key3
            @JvmField val privileges = key4
            @JvmField val locales = key5
            @JvmField val currencies = key6
            @JvmField val compatibilities = key7
            @JvmField val supportedCodes = key8
            @JvmField val tippingVariants = key9
            @JvmField val provider = key10
            @JvmField val defaultScheme = key11
            @JvmField val sessionName = key12
        }

        /**
         * The aliases do not follow the order of the names. major is the Int key3, minor the Int
         * key5 and build the Int key10, while buildTime is the Long key16. key15 and key17 have no
         * alias.
         */
        object DeviceKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.deviceKeys(), KEY_SET)
            @JvmField
            val key1 = createStringKey(KeyIds.DEVICE_KEYS_1, KEY_SET)
            @JvmField
            val key2 = createKey(KeyIds.DEVICE_KEYS_2.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key3 = createKey(KeyIds.DEVICE_KEYS_3.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key4 = createStringKey(KeyIds.DEVICE_KEYS_4, KEY_SET)
            @JvmField
            val key5 = createKey(KeyIds.DEVICE_KEYS_5.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key6 = createStringKey(KeyIds.DEVICE_KEYS_6, KEY_SET)
            @JvmField
            val key7 = createStringKey(KeyIds.DEVICE_KEYS_7, KEY_SET)
            @JvmField
            val key8 = createStringKey(KeyIds.DEVICE_KEYS_8, KEY_SET)
            @JvmField
            val key9 = createStringKey(KeyIds.DEVICE_KEYS_9, KEY_SET)
            @JvmField
            val key10 = createKey(KeyIds.DEVICE_KEYS_10.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key11 = createStringKey(KeyIds.DEVICE_KEYS_11, KEY_SET)
            @JvmField
            val key12 = createStringKey(KeyIds.DEVICE_KEYS_12, KEY_SET)
            @JvmField
            val key13 = createStringKey(KeyIds.DEVICE_KEYS_13, KEY_SET)
            @JvmField
            val key14 = createStringKey(KeyIds.DEVICE_KEYS_14, KEY_SET)
            @JvmField
            val key15 = createStringKey(KeyIds.DEVICE_KEYS_15, KEY_SET)
            @JvmField
            val key16 = createKey(KeyIds.DEVICE_KEYS_16.toString(), KEY_SET, Long::class.java)
            @JvmField
            val key17 = createStringKey(KeyIds.DEVICE_KEYS_17, KEY_SET)
            @JvmField val appLabel = key0
            @JvmField val appId = key1
            @JvmField val appTargetSdk = key2
            @JvmField val major = key3
            @JvmField val appName = key4
            @JvmField val minor = key5
            @JvmField val appVersion = key6
            @JvmField val installer = key7
            @JvmField val installerId = key8
            @JvmField val sdkName = key9
            @JvmField val build = key10
            @JvmField val sdkVersion = key11
            @JvmField val patch = key12
            @JvmField val sdkId = key13
            @JvmField val targetName = key14
            @JvmField val buildTime = key16
        }

        /**
         * key2, an IntArray key, has no alias. secret is a CharArray key created last, at
         * KeyIds.CONFIG_KEYS_EXT, not as a numbered keyN field.
         */
        object ConfigKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.configKeys(), KEY_SET)
            @JvmField
            val key1 = createStringKey(KeyIds.CONFIG_KEYS_1, KEY_SET)
            @JvmField
            val key2 = createKey(KeyIds.CONFIG_KEYS_2.toString(), KEY_SET, IntArray::class.java)
            @JvmField
            val key3 = createStringKey(KeyIds.CONFIG_KEYS_3, KEY_SET)
            @JvmField
            val key4 = createStringKey(KeyIds.CONFIG_KEYS_4, KEY_SET)
            @JvmField
            val key5 = createStringKey(KeyIds.CONFIG_KEYS_5, KEY_SET)
            @JvmField val integratorId = key0
            @JvmField val merchant = key1
            @JvmField val environment = key3
            @JvmField val target = key4
            @JvmField val label = key5
            @JvmField val secret = createKey(KeyIds.CONFIG_KEYS_EXT, KEY_SET, CharArray::class.java)
        }

        /**
         * Holds twenty-four keys with no aliases. Int, Long, Boolean and nested PersistableBundle
         * keys are interleaved with createStringKey keys, so each must be read with the value
         * class its createKey call declares.
         */
        object NetworkKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.networkKeys(), KEY_SET)
            @JvmField
            val key1 = createKey(KeyIds.NETWORK_KEYS_1.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key2 = createStringKey(KeyIds.NETWORK_KEYS_2, KEY_SET)
            @JvmField
            val key3 = createStringKey(KeyIds.NETWORK_KEYS_3, KEY_SET)
            @JvmField
            val key4 = createKey(KeyIds.NETWORK_KEYS_4.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key5 = createKey(KeyIds.NETWORK_KEYS_5.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key6 = createKey(KeyIds.NETWORK_KEYS_6.toString(), KEY_SET, Long::class.java)
            @JvmField
            val key7 = createKey(KeyIds.NETWORK_KEYS_7.toString(), KEY_SET, Long::class.java)
            @JvmField
            val key8 = createStringKey(KeyIds.NETWORK_KEYS_8, KEY_SET)
            @JvmField
            val key9 = createStringKey(KeyIds.NETWORK_KEYS_9, KEY_SET)
            @JvmField
            val key10 = createKey(KeyIds.NETWORK_KEYS_10.toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key11 = createKey(KeyIds.NETWORK_KEYS_11.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key12 = createKey(KeyIds.NETWORK_KEYS_12.toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key13 = createStringKey(KeyIds.NETWORK_KEYS_13, KEY_SET)
            @JvmField
            val key14 = createStringKey(KeyIds.NETWORK_KEYS_14, KEY_SET)
            @JvmField
            val key15 = createStringKey(KeyIds.NETWORK_KEYS_15, KEY_SET)
            @JvmField
            val key16 = createStringKey(KeyIds.NETWORK_KEYS_16, KEY_SET)
            @JvmField
            val key17 = createKey(KeyIds.NETWORK_KEYS_17.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key18 = createKey(KeyIds.NETWORK_KEYS_18.toString(), KEY_SET, PersistableBundle::class.java)
            @JvmField
            val key19 = createStringKey(KeyIds.NETWORK_KEYS_19, KEY_SET)
            @JvmField
            val key20 = createKey(KeyIds.NETWORK_KEYS_20.toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key21 = createKey(KeyIds.NETWORK_KEYS_21.toString(), KEY_SET, Boolean::class.java)
            @JvmField
            val key22 = createKey(KeyIds.NETWORK_KEYS_22.toString(), KEY_SET, Long::class.java)
            @JvmField
            val key23 = createStringKey(KeyIds.NETWORK_KEYS_23, KEY_SET)
        }

        /**
         * key0 to key3 are aliased as REQUEST_ID, LOCALE, BATCH_TYPE and RECEIPT. The keys from
         * AMOUNT_ISO_CODES on take offsets 0 to 15 from KeyIds.USER_KEYS_EXT, and offsets 7 to 15
         * are the ones Task.Request renames.
         */
        object UserKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.userKeys(), KEY_SET)
            @JvmField
            val key1 = createStringKey(KeyIds.USER_KEYS_1, KEY_SET)
            @JvmField
            val key2 = createStringKey(KeyIds.USER_KEYS_2, KEY_SET)
            @JvmField
            val key3 = createStringKey(KeyIds.USER_KEYS_3, KEY_SET)
            @JvmField val REQUEST_ID = key0
            @JvmField val LOCALE = key1
            @JvmField val BATCH_TYPE = key2
            @JvmField val RECEIPT = key3
            @JvmField val AMOUNT_ISO_CODES = createKey(KeyIds.USER_KEYS_EXT, KEY_SET, Boolean::class.java)
            @JvmField val APPLICATION_IDS = createKey(KeyIds.USER_KEYS_EXT + 1, KEY_SET, PersistableBundle::class.java)
            @JvmField val CARD_SELECTION = createKey(KeyIds.USER_KEYS_EXT + 2, KEY_SET, Boolean::class.java)
            @JvmField val APP_TITLE = createStringKey(KeyIds.USER_KEYS_EXT + 3, KEY_SET)
            @JvmField val APP_TEXT = createStringKey(KeyIds.USER_KEYS_EXT + 4, KEY_SET)
            @JvmField val APP_TITLES = createKey(KeyIds.USER_KEYS_EXT + 5, KEY_SET, PersistableBundle::class.java)
            @JvmField val APP_TEXTS = createKey(KeyIds.USER_KEYS_EXT + 6, KEY_SET, PersistableBundle::class.java)
            // The request envelope (meta.message.Envelope) of a message.
            @JvmField val ENTITY = createStringKey(KeyIds.USER_KEYS_EXT + 7, KEY_SET)
            @JvmField val MODULE_ID = createKey(KeyIds.USER_KEYS_EXT + 8, KEY_SET, Int::class.java)
            @JvmField val ID_TEXT = createStringKey(KeyIds.USER_KEYS_EXT + 9, KEY_SET)
            @JvmField val IDENTIFIER = createStringKey(KeyIds.USER_KEYS_EXT + 10, KEY_SET)
            /**
             * REQUEST_CODE carries a Long, and so does CREATED two offsets later. RETRY and
             * MODULE_ID carry Ints.
             */
            @JvmField val REQUEST_CODE = createKey(KeyIds.USER_KEYS_EXT + 11, KEY_SET, Long::class.java)
            @JvmField val CHUNK = createKey(KeyIds.USER_KEYS_EXT + 12, KEY_SET, PersistableBundle::class.java)
            @JvmField val CREATED = createKey(KeyIds.USER_KEYS_EXT + 13, KEY_SET, Long::class.java)
            @JvmField val RETRY = createKey(KeyIds.USER_KEYS_EXT + 14, KEY_SET, Int::class.java)
            @JvmField val COMPATIBILITY = createStringKey(KeyIds.USER_KEYS_EXT + 15, KEY_SET)
        }

        /**
         * sessionId is key0 and logLevel is the Int key1. key2 has no alias.
         */
        object SessionKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.sessionKeys(), KEY_SET)
            @JvmField
            val key1 = createKey(KeyIds.SESSION_KEYS_1.toString(), KEY_SET, Int::class.java)
            @JvmField
            val key2 = createStringKey(KeyIds.SESSION_KEYS_2, KEY_SET)
            @JvmField val sessionId = key0
            @JvmField val logLevel = key1
        }

        /**
         * deviceTime is typed Any, while serverTime is a Long key. A caller therefore cannot
         * assume both times share a representation.
         */
        object TimeKeys {
            @JvmField
            val key0 = createStringKey(KeyIds.timeKeys(), KEY_SET)
            @JvmField
            val key1 = createKey(KeyIds.TIME_KEYS_1.toString(), KEY_SET, Any::class.java)
            @JvmField
            val key2 = createKey(KeyIds.TIME_KEYS_2.toString(), KEY_SET, Long::class.java)
            @JvmField val timeZone = key0
            @JvmField val deviceTime = key1
            @JvmField val serverTime = key2
        }

        /** The app a request comes from, and the activity to switch back to. */
        object ConnectedKeys {
            /**
             * Four createStringKey keys at offsets 0 to 3 from KeyIds.CONNECTED_KEYS.
             */
            @JvmField val connectedPackage = createStringKey(KeyIds.CONNECTED_KEYS, KEY_SET)
            @JvmField val connectedClass = createStringKey(KeyIds.CONNECTED_KEYS + 1, KEY_SET)
            @JvmField val connectedPackageName = createStringKey(KeyIds.CONNECTED_KEYS + 2, KEY_SET)
            @JvmField val connectedToken = createStringKey(KeyIds.CONNECTED_KEYS + 3, KEY_SET)
        }

        /** The request of a message: its envelope fields and the request's options. */
        object RequestKeys {
            /**
             * Holds fourteen keys at offsets 0 to 13 from KeyIds.REQUEST_KEYS. They are distinct
             * key objects from the UserKeys envelope keys of similar names, such as moduleId here
             * and UserKeys.MODULE_ID, because they are built from a different KeyIds base.
             */
            @JvmField val requestId = createStringKey(KeyIds.REQUEST_KEYS, KEY_SET)
            @JvmField val moduleId = createKey(KeyIds.REQUEST_KEYS + 1, KEY_SET, Int::class.java)
            @JvmField val requestCode = createKey(KeyIds.REQUEST_KEYS + 2, KEY_SET, Long::class.java)
            @JvmField val retry = createKey(KeyIds.REQUEST_KEYS + 3, KEY_SET, Int::class.java)
            @JvmField val created = createKey(KeyIds.REQUEST_KEYS + 4, KEY_SET, Long::class.java)
            @JvmField val chunkInfo = createKey(KeyIds.REQUEST_KEYS + 5, KEY_SET, PersistableBundle::class.java)
            @JvmField val entity = createStringKey(KeyIds.REQUEST_KEYS + 6, KEY_SET)
            @JvmField val nameText = createStringKey(KeyIds.REQUEST_KEYS + 7, KEY_SET)
            @JvmField val kind = createStringKey(KeyIds.REQUEST_KEYS + 8, KEY_SET)
            @JvmField val requestType = createStringKey(KeyIds.REQUEST_KEYS + 9, KEY_SET)
            @JvmField val locale = createStringKey(KeyIds.REQUEST_KEYS + 10, KEY_SET)
            @JvmField val processingUpdates = createKey(KeyIds.REQUEST_KEYS + 11, KEY_SET, Boolean::class.java)
            @JvmField val refresh = createKey(KeyIds.REQUEST_KEYS + 12, KEY_SET, Boolean::class.java)
            /**
             * switchBackTimeout carries a Long. processingUpdates and refresh carry Booleans.
             */
            @JvmField val switchBackTimeout = createKey(KeyIds.REQUEST_KEYS + 13, KEY_SET, Long::class.java)
        }

        /** The request a task bundle carries: its envelope (see [UserKeys]). */
        object Task {
            /**
             * This is the only key Task creates, which is why bundleNames touches Task.
             * Task.Request only renames keys that already exist.
             */
            @JvmField val request = createKey(KeyIds.TASK_KEYS, KEY_SET, PersistableBundle::class.java)

            /**
             * Creates no keys. Each field is a UserKeys envelope key under another name, and
             * reading one initializes UserKeys, which creates those keys with KEY_SET.
             */
            object Request {
                @JvmField val label = UserKeys.ENTITY
                @JvmField val code = UserKeys.MODULE_ID
                @JvmField val uuid = UserKeys.ID_TEXT
                @JvmField val name = UserKeys.IDENTIFIER
                // created is REQUEST_CODE, the Long key at offset 11, while createdMillis is
                // CREATED at offset 13. They are two different entries even though both carry
                // Longs.
                @JvmField val created = UserKeys.REQUEST_CODE
                @JvmField val createdMillis = UserKeys.CREATED
                @JvmField val attempts = UserKeys.RETRY
                @JvmField val kind = UserKeys.COMPATIBILITY
                @JvmField val listing = UserKeys.CHUNK
            }
        }

        /** The chunk info of a listed request: the keys of [PrefKeys.AmountKeys]. */
        object Listing {
            /**
             * Names PrefKeys.AmountKeys key0 to key6 again, position by position. version is
             * therefore the same Int key as PageKeys.PAGE and AmountKeys.chunk, and endOfList is
             * the Boolean key3. Because these keys were created with PrefKeys.keySet, they belong
             * to the PrefKeys family even though they sit under BundleKeys.
             */
            object Info {
                @JvmField val version = PrefKeys.AmountKeys.key0
                @JvmField val page = PrefKeys.AmountKeys.key1
                @JvmField val limit = PrefKeys.AmountKeys.key2
                @JvmField val endOfList = PrefKeys.AmountKeys.key3
                @JvmField val sortDesc = PrefKeys.AmountKeys.key4
                @JvmField val canCancel = PrefKeys.AmountKeys.key5
                @JvmField val type = PrefKeys.AmountKeys.key6
            }
        }
    }

    /**
     * Forms the third family, with its own KEY_SET and no nested groups. Touching ErrorKeys.keys
     * therefore runs this object's initializer, which creates key0 to key14 before the view is
     * returned. The four CODE_ constants are negative compile-time Ints kept beside the keys and
     * are not keys themselves.
     */
    object ErrorKeys {
        val KEY_SET: HashSet<String> = HashSet()
        val keys: Set<String> get() = Collections.unmodifiableSet(KEY_SET)

        const val CODE_ABORT = -100
        const val CODE_TIMEOUT = -200
        const val CODE_OFFLINE = -700
        const val CODE_FATAL = -900

        /**
         * Every keyN below follows KEY_SET, so the set is already assigned when each createKey or
         * createStringKey call receives it.
         */
        @JvmField
        val key0 = createStringKey(KeyIds.errorKeys(), KEY_SET)
        @JvmField
        val key1 = createKey(KeyIds.ERROR_KEYS_1.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val key2 = createStringKey(KeyIds.ERROR_KEYS_2, KEY_SET)
        @JvmField
        val key3 = createKey(KeyIds.ERROR_KEYS_3.toString(), KEY_SET, Int::class.java)
        @JvmField
        val key4 = createKey(KeyIds.ERROR_KEYS_4.toString(), KEY_SET, Int::class.java)
        @JvmField
        val key5 = createKey(KeyIds.ERROR_KEYS_5.toString(), KEY_SET, Int::class.java)
        @JvmField
        val key6 = createStringKey(KeyIds.ERROR_KEYS_6, KEY_SET)
        @JvmField
        val key7 = createStringKey(KeyIds.ERROR_KEYS_7, KEY_SET)
        @JvmField
        val key8 = createKey(KeyIds.ERROR_KEYS_8.toString(), KEY_SET, Int::class.java)
        @JvmField
        val key9 = createKey(KeyIds.ERROR_KEYS_9.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val key10 = createKey(KeyIds.ERROR_KEYS_10.toString(), KEY_SET, PersistableBundle::class.java)
        @JvmField
        val key11 = createStringKey(KeyIds.ERROR_KEYS_11, KEY_SET)
        @JvmField
        val key12 = createStringKey(KeyIds.ERROR_KEYS_12, KEY_SET)
        @JvmField
        val key13 = createStringKey(KeyIds.ERROR_KEYS_13, KEY_SET)
        @JvmField
        val key14 = createStringKey(KeyIds.ERROR_KEYS_14, KEY_SET)
        /**
         * The aliases cover key0 to key9 except key7, and key10 to key14 have no alias. ENVELOPE
         * and MERCHANT are nested PersistableBundle keys. CODE, DETAILED_CODE, SUB_CODE and
         * RETRIES are Int keys.
         */
        @JvmField val FAILURE_ID = key0
        @JvmField val ENVELOPE = key1
        @JvmField val MESSAGE = key2
        @JvmField val CODE = key3
        @JvmField val DETAILED_CODE = key4
        @JvmField val SUB_CODE = key5
        @JvmField val ORIGIN = key6
        @JvmField val RETRIES = key8
        @JvmField val MERCHANT = key9
    }

    /**
     * Implements ModuleList as a singleton with fixed content. It reports a version of 1, a size
     * of 0, three module ids with one MessageIdSet each, and, through namesFor, the name set of a
     * key family chosen by bundle key.
     */
    object ModuleRegistry : ModuleList {

        /*
         * Predefined module identifiers.
         */

        const val MODULE_ZERO = Modules.MODULE_ZERO
        const val MODULE_ONE = Modules.MODULE_ONE
        const val MODULE_TEN = Modules.MODULE_TEN
        const val MODULE_TWENTY = Modules.MODULE_TWENTY

        /**
         * Fixed at 0 and returned as is by getSize(). It is independent of how many ids getModuleIds()
         * lists.
         */
        val SIZE = 0

        /**
         * getVersion returns this value, and toString returns its text, so printing the registry
         * gives "1".
         */
        val VERSION = 1

        /**
         * MODULE_ONE is not in this set, so getModuleIds() reports three ids and get(MODULE_ONE)
         * falls to null.
         */
        val MODULE_IDS = setOf(
            MODULE_ZERO,
            MODULE_TEN,
            MODULE_TWENTY
        )

        /**
         * Iteration walks the module ids.
         */
        override fun iterator(): Iterator<Int> = getModuleIds().iterator()

        override fun getVersion(): Int = VERSION

        override fun toString() = VERSION.toString()

        override fun getSize() = SIZE

        /**
         * Returns the same set instance on every call. setOf keeps insertion order, so both this
         * set and the registry's iterator yield 0, 10, 20.
         */
        override fun getModuleIds(): Set<Int> = MODULE_IDS

        /**
         * Matches the id against the listed constants only. For 10 the result is
         * MessageIdRegistry.STANDARD, and any other Int, including negatives and 1, yields null,
         * so every caller has to handle a null result.
         */
        override operator fun get(module: Int): MessageIdSet? = when (module) {
            MODULE_ZERO -> LevelSet.defaults
            MODULE_TEN -> MessageIdRegistry.STANDARD
            MODULE_TWENTY -> RateSet.defaults

            else -> null
        }

        /**
         * Chooses a name set by comparing the bundle key with equals in the when. The pos bundle
         * key gets the BundleKeys names, the failure bundle key the PrefKeys names, and the task
         * bundle key the ErrorKeys names. Any other key gets a new empty set.
         */
        override fun namesFor(key: BundleKey<PersistableBundle>): Set<String> =
            when (key) {
                TaskExtras.posBundleKey -> bundleNames()
                // The result is the live PrefKeys view, read after every PrefKeys group has been
                // initialized.
                TaskExtras.failureBundleKey -> prefNames()
                // ErrorKeys creates all its keys in its own initializer, so, unlike the other two
                // branches, no groups have to be touched first.
                TaskExtras.taskBundleKey -> ErrorKeys.keys
                else -> setOf()
            }

        /**
         * The list is built only for its side effect and then discarded. Each object reference
         * runs that group's initializer on first use, which creates its keys with KEY_SET. Listing
         * and Task.Request are left out because they only reuse keys created elsewhere. A new
         * nested group that creates keys has to be added here, or its names appear only after
         * something else happens to touch it.
         */
        private fun bundleNames(): Set<String> {
            listOf<Any>(
                BundleKeys.FlagKeys, BundleKeys.DeviceKeys, BundleKeys.ConfigKeys, BundleKeys.NetworkKeys,
                BundleKeys.UserKeys, BundleKeys.SessionKeys, BundleKeys.TimeKeys, BundleKeys.ConnectedKeys,
                BundleKeys.RequestKeys, BundleKeys.Task
            )
            // Returns a live view, so names from groups initialized after this call also appear in
            // it.
            return BundleKeys.keys
        }

        /**
         * Follows the same pattern over the PrefKeys groups. PageKeys is absent because its fields
         * are AmountKeys keys, and AmountKeys is in the list.
         */
        private fun prefNames(): Set<String> {
            listOf<Any>(
                PrefKeys.TerminalKeys, PrefKeys.LocaleKeys, PrefKeys.ProfileKeys, PrefKeys.TimeoutKeys,
                PrefKeys.HostKeys, PrefKeys.StoreProcessorKeys, PrefKeys.FeatureKeys, PrefKeys.EnabledKeys,
                PrefKeys.ScheduleKeys, PrefKeys.DiagnosticKeys, PrefKeys.CardKeys, PrefKeys.StatusKeys,
                PrefKeys.MerchantKeys, PrefKeys.PaymentKeys, PrefKeys.AcquirerStoreKeys, PrefKeys.BroadcastKeys,
                PrefKeys.AuthKeys, PrefKeys.FeatureKeysExt, PrefKeys.ZoneKeys, PrefKeys.LimitKeys,
                PrefKeys.AmountKeys, PrefKeys.CounterKeys, PrefKeys.ReceiptKeys, PrefKeys.LevelKeys,
                PrefKeys.TextKeys, PrefKeys.BundleSetKeys, PrefKeys.BinaryKeys, PrefKeys.RecordKeys,
                PrefKeys.HistoryKeys, PrefKeys.LabelKeys, PrefKeys.LogKeys, PrefKeys.SyncKeys,
                PrefKeys.CardInfoKeys, PrefKeys.KeyStoreKeys, PrefKeys.BindingKeys
            )
            // PrefKeys' own key0 is in the set by now, because each group's createKey call reads
            // PrefKeys.keySet, which initializes PrefKeys first.
            return PrefKeys.keys
        }
    }

}
