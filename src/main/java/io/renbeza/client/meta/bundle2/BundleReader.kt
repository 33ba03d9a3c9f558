/*
 * Turns PersistableBundle messages into client domain objects: schemes, processor info, localized
 * messages, stores, acquirer terminals, AIDs and policy options, plus conversions of failure
 * codes. The readers nest. readStoreProcessors goes either through readAcquirerTerminal or through
 * readPaymentConfigs, which calls readAcquirerInfo, then readAcquirerAid, then readAidValue. Every
 * indexed list passes through readItems. The protocol version is compared with storesVersion and
 * terminalIdVersion to choose between the older flat layout and the newer store-based one. Failure
 * handling differs by reader: some log and return null, some throw InvalidDataException, and
 * readItems picks between these by whether a log is passed.
 */
package io.renbeza.client.meta.bundle2

import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Tier
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.LocalizedMessage
import io.renbeza.client.meta.dispatch.ResultCode
import io.renbeza.client.meta.dispatch.createFailure
import io.renbeza.client.meta.dispatch.createFailureFromCode
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.Category2
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.getNestedBundle
import io.renbeza.client.meta.message.getPairOrThrow
import io.renbeza.client.meta.message.getValueByHash
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.getValueOrThrow
import io.renbeza.client.meta.protocol.keys.MessageKeys
import io.renbeza.client.meta.protocol.keys.data.AcquirerKeys
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.keys.Modules.PrefKeys.AcquirerStoreKeys
import io.renbeza.client.meta.protocol.keys.data.AcquirerTerminalKeys
import io.renbeza.client.meta.protocol.keys.data.AidEntryKeys
import io.renbeza.client.meta.protocol.keys.data.AidKeys
import io.renbeza.client.meta.protocol.keys.data.CancellationKeys
import io.renbeza.client.meta.protocol.keys.data.ChunkKeys
import io.renbeza.client.meta.protocol.keys.data.LoyaltyKeys
import io.renbeza.client.meta.protocol.keys.data.ProcessorInfoKeys
import io.renbeza.client.meta.protocol.keys.data.RefundKeys
import io.renbeza.client.meta.protocol.keys.data.SchemeKeys
import io.renbeza.client.meta.protocol.keys.data.SharedKeys
import io.renbeza.client.meta.protocol.keys.data.StoreKeys
import io.renbeza.client.meta.protocol.keys.data.TerminalIdKeys
import io.renbeza.client.meta.protocol.keys.legacy.LegacyKeys
import io.renbeza.client.meta.terminal.AcquirerAidImpl
import io.renbeza.client.meta.terminal.AcquirerStore2
import io.renbeza.client.meta.terminal.AcquirerTerminalImpl
import io.renbeza.client.meta.terminal.AidValue
import io.renbeza.client.meta.terminal.ConfiguredTerminal
import io.renbeza.client.meta.terminal.DeadlineCancellationPolicy
import io.renbeza.client.meta.terminal.DefaultAcquirer
import io.renbeza.client.meta.terminal.DefaultStore
import io.renbeza.client.meta.terminal.LoyaltyPolicyImpl
import io.renbeza.client.meta.terminal.ProcessorInfo
import io.renbeza.client.meta.terminal.RefundPolicyImpl
import io.renbeza.client.meta.util.sameElements

import java.util.Currency
import java.util.Locale
import java.util.Objects
import io.renbeza.client.nullIfNotAvailable
import io.renbeza.client.domain.processor
import io.renbeza.client.domain.processors
import io.renbeza.client.domain.schemeOf

internal object BundleReader {

    const val CODE_100 = 100
    const val CODE_101 = 101
    const val CODE_110 = 110
    const val CODE_120 = 120
    const val CODE_200 = 200
    const val CODE_320 = 320
    const val CODE_450 = 450
    const val CODE_470 = 470
    const val CODE_480 = 480
    const val CODE_481 = 481
    const val CODE_490 = 490
    const val CODE_500 = 500
    const val CODE_510 = 510
    const val CODE_520 = 520
    const val CODE_600 = 600
    const val CODE_999 = 999

    /**
     * When optional, a missing id counts as NO_SCHEME's id, so the result is null; otherwise a
     * bundle without an id fails, gets logged and yields null.
     */
    @JvmStatic fun readScheme(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?, optional: Boolean = false): Scheme? {
        // A null or empty bundle yields null before any key is read, so neither case is logged.
        if (data == null || data.isEmpty) return null
        try {
            // In the strict branch a missing id makes getValueOrThrow throw, and the catch below
            // logs it; the value is converted with toInt before the comparison.
            val value = if (optional) data.getValue(SchemeKeys.ID) ?: Scheme.NO_SCHEME.id else data.getValueOrThrow(SchemeKeys.ID, protocol).toInt()
            // An id equal to NO_SCHEME's id falls through to the null at the end, the same result
            // as a failed read; the name is optional and passed as read.
            if (value != Scheme.NO_SCHEME.id) return schemeOf(value, data.getValue(SchemeKeys.NAME))
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }
        return null
    }

    @JvmStatic fun readProcessorInfo(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): ProcessorInfo? {
        if (data == null || data.isEmpty) return null
        try {
            // VALUE is required and DETAILS optional; a missing VALUE is logged and yields null
            // rather than throwing.
            return ProcessorInfo.of(data.getValueOrThrow(ProcessorInfoKeys.VALUE, protocol), data.getValue(ProcessorInfoKeys.DETAILS))
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
            return null
        }
    }

    @JvmStatic fun readLocalizedMessage(data: PersistableBundle?, protocol: ProtocolVersion): LocalizedMessage? {
        if (data == null || data.isEmpty) return null
        // All four keys are required. Unlike the other nullable readers, a failure here is neither
        // logged nor rethrown; it only yields null.
        return try {
            val key = data.getValueOrThrow(MessageKeys.MESSAGE_KEY, protocol)
            val text = data.getValueOrThrow(MessageKeys.MESSAGE, protocol)
            val locale = data.getValueOrThrow(MessageKeys.LOCALE, protocol)
            val origin = data.getValueOrThrow(MessageKeys.ORIGIN, protocol)
            LocalizedMessage(key, text, Locale.forLanguageTag(locale), origin)
        } catch (t: Throwable) {
            null
        }
    }

    //stores and related information requests

    @JvmStatic fun readAcquirerStore(data: PersistableBundle?, protocol: ProtocolVersion, id: Long): AcquirerStore2 {
        // This reader throws instead of returning null. An empty bundle and any failure below both
        // surface as InvalidDataException, the latter carrying the cause, so readItems can count
        // the failure or pass it on.
        if (data == null || data.isEmpty) throw InvalidDataException(protocol, data, null, null)
        try {
            val name = data.getValueOrThrow(AcquirerStoreKeys.PROCESSOR, protocol)
            // The processor is resolved from its name through MetaCache; the caller's id goes into
            // the AcquirerStore2 next to the bundle's own acquirer store id.
            val processor = MetaCache.resolve(PaymentProcessor::class.java, name)
            val acquirerStoreId = data.getValueOrThrow(AcquirerStoreKeys.ACQUIRER_STORE_ID, protocol)
            val isDefault = data.getValueOrThrow(AcquirerStoreKeys.DEFAULT, protocol)
            return AcquirerStore2(id, processor, acquirerStoreId, isDefault)
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, data, null, t)
        }
    }

    @JvmStatic fun readAcquirerStores(data: PersistableBundle?, protocol: ProtocolVersion, id: Long, log: Log2?): List<AcquirerStore2>? {
        if (data == null) return null
        // Each index n names a nested bundle read by readAcquirerStore. A plain, non-chunked list
        // with no readable items gives null, which readStoreConfig replaces with a default entry.
        return readItems(data, protocol, log) { n -> readAcquirerStore(data.getNestedBundle(n), protocol, id) }
    }

    @JvmStatic fun readAcquirerTerminal(data: PersistableBundle?, terminalId: String?, acquirerStoreId: String?, protocol: ProtocolVersion, log: Log2?): DefaultAcquirer? {
        if (data == null || data.isEmpty) return null
        try {
            val name = data.getValue(AcquirerKeys.NAME)
            // From storesVersion on, the bundle carries its own terminal id and acquirer store id,
            // both required, and the terminalId and acquirerStoreId parameters are not used.
            if (protocol >= storesVersion) {
                val processor = MetaCache.resolve(PaymentProcessor::class.java, data.getValue(AcquirerKeys.PROCESSOR))
                val terminal = data.getValueOrThrow(AcquirerKeys.TERMINAL_ID, protocol)
                val storeId = data.getValueOrThrow(SharedKeys.ACQUIRER_STORE_ID, protocol)
                val summary = data.getValue(AcquirerKeys.SUMMARY)
                return DefaultAcquirer(processor, name, terminal, storeId, summary)
            }
            //older protocols: resolve the processor from the best available value
            val processorName = data.getValue(AcquirerKeys.PROCESSOR)
                ?: processor(terminalId)?.name
                ?: name
            // Processor names are tried in this order: the bundle's PROCESSOR value, then the
            // processor derived from terminalId, then the acquirer name. For example, a bundle
            // with only NAME set and no terminal id resolves the processor from that name.
            val processor = MetaCache.resolve(PaymentProcessor::class.java, processorName)
            // A missing name falls back to the resolved processor's name, and a missing terminal
            // id, store id or summary becomes "N/A".
            return DefaultAcquirer(
                processor,
                name ?: processor.name,
                terminalId ?: "N/A",
                acquirerStoreId ?: "N/A",
                data.getValue(AcquirerKeys.SUMMARY) ?: "N/A"
            )
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
            return null
        }
    }

    @JvmStatic fun readStoreWithProcessors(data: PersistableBundle?, protocol: ProtocolVersion, store: DefaultStore?, supportedCurrencies: Collection<Currency>, log: Log2?): Pair<ConfiguredTerminal?, Int>? {
        return readStoreProcessors(data, protocol, store, supportedCurrencies, log)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun readStoreProcessors(data: PersistableBundle?, protocol: ProtocolVersion, store: DefaultStore?, supportedCurrencies: Collection<Currency>, log: Log2?): Pair<ConfiguredTerminal?, Int>? {
        // The result pairs the configured terminal, or null, with a status code: 0 normally, and 2
        // when an older-protocol bundle had no readable AIDs. A null pair means an empty bundle or
        // a failure that was logged.
        if (data == null || data.isEmpty) return null
        try {
            var terminalId = data.getValue(LegacyKeys.TERMINAL_ID)
            var code = 0
            val values: List<Any?>
            // Both branches fill the same five-slot list (name, created, updated, enabled,
            // terminals), so the shared code below destructures one shape.
            if (protocol < storesVersion) {
                if (terminalId == null) {
                    // Without a legacy terminal id there is nothing to configure: terminals stays
                    // null, so the result is null paired with 0.
                    values = listOf(null, null, null, null, null)
                } else {
                    //older protocols: build a single acquirer terminal from the flat bundle
                    val acquirerBundle = data.getValue(LegacyKeys.ACQUIRER)
                    val storeId = store?.acquirerStoreId
                    val acquirer = readAcquirerTerminal(acquirerBundle, terminalId, storeId, protocol, log)
                    val processor = acquirer?.processor ?: MetaCache.resolve(PaymentProcessor::class.java, "UNKNOWN")
                    val aidsBundle = data.getValue(LegacyKeys.AIDS)
                    // Each AID is read with readAidValue, and its list position n becomes its
                    // index with FULL compatibility, because this layout has no per-entry index or
                    // compatibility flag.
                    var aids: List<AcquirerAidImpl>? = if (aidsBundle == null) null else readItems(aidsBundle, protocol, log) { n ->
                        readAidValue(aidsBundle.getNestedBundle(n), protocol, log)?.let { AcquirerAidImpl(it, n, ClientCompatibility.FULL) }
                    }
                    // readItems returns null both when the AIDS bundle is absent and when no entry
                    // could be read; either case gives an empty list and code 2.
                    if (aids == null) {
                        aids = emptyList()
                        code = 2
                    }
                    // Policies are fixed by processor. For NETS, loyalty enabled is true, refund
                    // enabled null and cancellation enabled true with a final false. For any other
                    // processor these are false, false and false with a final true. The deadline
                    // still comes from the legacy bundle.
                    val nets = processor === PaymentProcessors.NETS
                    val acquirerStoreId = store?.acquirerStoreId ?: store?.id?.toString() ?: "N/A"
                    val loyalty = LoyaltyPolicyImpl(nets, processor, false)
                    val refund = RefundPolicyImpl(processor, if (nets) null else false, nets)
                    val cancellation = DeadlineCancellationPolicy(processor, nets, data.getValue(LegacyKeys.DEADLINE), null, !nets)
                    // Legacy data yields exactly one acquirer terminal, marked as default by the
                    // final true.
                    val terminals = listOf(AcquirerTerminalImpl(protocol, processor, terminalId, "N/A", acquirerStoreId, aids, loyalty, refund, cancellation, true))
                    // enabled is set to true; name, created and updated stay null.
                    values = listOf(null, null, null, true, terminals)
                    // Cleared so that the ConfiguredTerminal below gets "N/A" as its id; the
                    // legacy id is kept only inside the acquirer terminal.
                    terminalId = null
                }
            } else {
                val terminal = data.getValue(LegacyKeys.TERMINAL)
                // From terminalIdVersion on, the id comes from the nested terminal bundle. Between
                // storesVersion and terminalIdVersion it is the legacy id's String.hashCode as
                // decimal text, so "a" would give "97".
                terminalId = if (protocol >= terminalIdVersion) {
                    terminal?.getValue(TerminalIdKeys.ID)
                } else {
                    terminalId?.hashCode()?.toString()
                }
                values = listOf(
                    terminal?.getValue(TerminalIdKeys.NAME),
                    terminal?.getValue(TerminalIdKeys.CREATED),
                    terminal?.getValue(TerminalIdKeys.UPDATED),
                    terminal?.getValue(TerminalIdKeys.ENABLED),
                    readPaymentConfigs(terminal?.getValue(TerminalIdKeys.TERMINALS), protocol, log)
                )
            }
            // Destructuring a List calls component1 to component5, which read its first five
            // elements and match the five values built above.
            val (name, created, updated, enabled, terminals) = values
            val configured: ConfiguredTerminal?
            if (terminals != null && store != null) {
                // enabled must be a Boolean, because a missing value makes the cast throw and the
                // catch turns that into a logged null result. name, created and updated use safe
                // casts and may be null.
                configured = ConfiguredTerminal(
                    protocol,
                    terminalId ?: "N/A",
                    enabled as Boolean,
                    name as? String,
                    store,
                    supportedCurrencies,
                    terminals as List<AcquirerTerminalImpl>,
                    created as? Long,
                    updated as? Long
                )
                val storeProcessors = store.acquirerStores.map { it.processor }
                val terminalProcessors = configured.processors()
                // A mismatch between the store's acquirer processors and those of the configured
                // terminals only produces a warning, and only when a log is present.
                if (!sameElements(storeProcessors, terminalProcessors) && log != null) {
                    log.log(Log.WARN, "Configured store has unexpected processors: (%s, %s) -> %s !~ %s", store.id, store.name, storeProcessors, terminalProcessors)
                }
            } else {
                configured = null
            }
            return configured to code
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }
        return null
    }

    /**
     * Needs a non-null log. Returns null for a null or empty bundle and after any logged failure.
     */
    @JvmStatic fun readStoreConfig(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2): DefaultStore? {
        var store: DefaultStore? = null
        if (data != null && !data.isEmpty) {
            try {
                // Id, merchant, address, postal code, city and country are required, so a missing
                // one aborts the read through the catch. Name, demo, phone, email and description
                // are optional.
                val id = data.getValueOrThrow(StoreKeys.ID, protocol).toLong()
                val merchant = data.getValueOrThrow(StoreKeys.MERCHANT, protocol)
                val acquirerStores: List<AcquirerStore2>
                if (protocol >= storesVersion) {
                    // Without a readable store list, a single default entry with the store id, no
                    // processor and no acquirer store id is used, so the store is still built.
                    // Failing entries are skipped because the log is non-null here.
                    acquirerStores = readAcquirerStores(data.getValue(StoreKeys.ACQUIRER_STORES), protocol, id, log) ?: run {
                        log.log(Log.ERROR, "Missing acquirer stores, defaulting to store id: %s -> %s", id, merchant)
                        listOf(AcquirerStore2(id, null, null, true))
                    }
                } else {
                    // Older protocols carry one acquirer store id on the store itself; its absence
                    // is logged but not fatal, and the id is left null.
                    val acquirerStoreId = try {
                        data.getValueOrThrow(StoreKeys.ACQUIRER_STORE_ID, protocol)
                    } catch (t: Throwable) {
                        log.log(Log.ERROR, t, "Missing acquirer store id, defaulting to store id: %s -> %s", id, merchant)
                        null
                    }
                    acquirerStores = listOf(AcquirerStore2(id, null, acquirerStoreId, true))
                }
                val name = data.getValue(StoreKeys.NAME)
                val address = data.getValueOrThrow(StoreKeys.ADDRESS, protocol)
                val postalCode = data.getValueOrThrow(StoreKeys.POSTAL_CODE, protocol)
                val city = data.getValueOrThrow(StoreKeys.CITY, protocol)
                val country = data.getValueOrThrow(StoreKeys.COUNTRY, protocol)
                // demo defaults to false when absent.
                val demo = data.getValue(StoreKeys.DEMO) ?: false
                val phone = (data.getValue(StoreKeys.PHONE)).nullIfNotAvailable()
                val email = (data.getValue(StoreKeys.EMAIL)).nullIfNotAvailable()
                val description = data.getValue(StoreKeys.DESCRIPTION)
                store = DefaultStore(id, name, acquirerStores, merchant, address, postalCode, city, country, phone, email, description, demo)
            } catch (t: Throwable) {
                log.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
            }
        }
        return store
    }

    /**
     * Never returns null: a null bundle, or a plain list with no readable entries, gives a new
     * empty list. readAcquirerInfo logs entries it cannot parse and returns null for them, so
     * readItems drops them without counting errors.
     */
    @JvmStatic fun readPaymentConfigs(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): List<AcquirerTerminalImpl> {
        var items: List<AcquirerTerminalImpl>? = null
        if (data != null) {
            items = readItems(data, protocol, log) { n -> readAcquirerInfo(data.getNestedBundle(n), protocol, log) }
        }
        return items ?: newList()
    }

    /**
     * Returns null for an empty bundle or for any failure, which it logs, so a bad entry is never
     * thrown to readItems.
     */
    @JvmStatic fun readAcquirerInfo(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): AcquirerTerminalImpl? {
        if (data == null || data.isEmpty) return null
        try {
            // An unknown processor name resolves to a new meta value rather
            // than failing here.
            val processor = MetaCache.resolve(PaymentProcessor::class.java, data.getValue(AcquirerTerminalKeys.PROCESSOR))
            var terminalId = data.getValue(AcquirerTerminalKeys.TERMINAL_ID)
            val storeValue = data.getValue(AcquirerTerminalKeys.STORE_ID)
            val businessName = data.getValue(AcquirerTerminalKeys.NAME)
            // DEFAULT is the only required key here; if it is missing the read is aborted.
            val isDefault = data.getValueOrThrow(AcquirerTerminalKeys.DEFAULT, protocol)
            val aidsBundle = data.getValue(AcquirerTerminalKeys.AIDS)
            // AIDs come from readAcquirerAid, which throws. With a log, failing AIDs are skipped;
            // without one, the first failure aborts this terminal, which then returns null. No
            // AIDs gives an empty list.
            val aids = (if (aidsBundle == null) null else readItems(aidsBundle, protocol, log) { n ->
                readAcquirerAid(aidsBundle.getNestedBundle(n), protocol, log)
            }) ?: newList()
            val storeId: String?
            if (protocol <= storesVersion) {
                storeId = "N/A"
                terminalId = storeValue
            } else {
                storeId = storeValue
            }
            // The three option readers substitute an empty bundle when theirs is absent, so
            // missing options still produce policy objects.
            return AcquirerTerminalImpl(protocol, processor, terminalId, storeId, businessName,
                aids,
                readProcessorOptions(data.getValue(AcquirerTerminalKeys.LOYALTY), protocol, processor),
                readReceiptOptions(data.getValue(AcquirerTerminalKeys.REFUND), protocol, processor),
                readTerminalOptions(data.getValue(AcquirerTerminalKeys.CANCELLATION), protocol, processor),
                isDefault)
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }
        return null
    }

    @JvmStatic fun readAcquirerAid(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): AcquirerAidImpl {
        if (data == null || data.isEmpty) throw InvalidDataException(protocol, data, null, null)
        try {
            val aidKey = AidEntryKeys.AID
            // A missing or unreadable AID fails the entry. This throw is inside the try, so the
            // caller receives it as the cause of the InvalidDataException built in the catch.
            val aid = readAidValue(data.getValue(aidKey), protocol, log)
                ?: throw InvalidDataException(protocol, data, aidKey.key, null)
            // INDEX and COMPATIBLE are required; COMPATIBLE true maps to FULL and false to NONE.
            val index = data.getValueOrThrow(AidEntryKeys.INDEX, protocol).toInt()
            val compatibility = if (data.getValueOrThrow(AidEntryKeys.COMPATIBLE, protocol)) ClientCompatibility.FULL else ClientCompatibility.NONE
            return AcquirerAidImpl(aid, index, compatibility)
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, data, null, t)
        }
    }

    @JvmStatic fun readAidValue(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): AidValue? {
        if (data == null || data.isEmpty) return null
        try {
            // The AID and the scheme are read together and both are required; NAME is optional. A
            // failure is logged and gives null, which readAcquirerAid turns into a throw.
            val (aid, scheme) = data.getPairOrThrow(AidKeys.AID, AidKeys.SCHEME, protocol)
            return AidValue(aid, scheme, data.getValue(AidKeys.NAME))
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
            return null
        }
    }

    //modifier descriptions

    @JvmStatic fun readProcessorOptions(data: PersistableBundle?, protocol: ProtocolVersion, processor: PaymentProcessor?): LoyaltyPolicyImpl {
        //optional
        val bundle = if (data == null || data.isEmpty) PersistableBundle() else data
        try {
            // An absent or empty options bundle is replaced by a new empty one, so the same
            // getValue call runs either way. The loyalty enabled value goes in as read, and the
            // final false is fixed for this path.
            return LoyaltyPolicyImpl(bundle.getValue(LoyaltyKeys.ENABLED), processor, false)
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, bundle, null, t)
        }
    }

    @JvmStatic fun readReceiptOptions(data: PersistableBundle?, protocol: ProtocolVersion, processor: PaymentProcessor?): RefundPolicyImpl {
        //optional
        val bundle = if (data == null || data.isEmpty) PersistableBundle() else data
        try {
            // Refund enabled is passed as read and may be null, with the last argument fixed to
            // false. Any failure is rethrown as InvalidDataException, which readAcquirerInfo
            // catches and logs.
            return RefundPolicyImpl(processor, bundle.getValue(RefundKeys.ENABLED), false)
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, bundle, null, t)
        }
    }

    @JvmStatic fun readTerminalOptions(data: PersistableBundle?, protocol: ProtocolVersion, processor: PaymentProcessor?): DeadlineCancellationPolicy {
        //optional
        val bundle = if (data == null || data.isEmpty) PersistableBundle() else data
        try {
            // Enabled, deadline and interval all come from the bundle and may be null. The last
            // flag is false here, while the legacy path passes the opposite of its NETS check.
            return DeadlineCancellationPolicy(processor,
                bundle.getValue(CancellationKeys.ENABLED),
                bundle.getValue(CancellationKeys.DEADLINE),
                bundle.getValue(CancellationKeys.INTERVAL),
                false
            )
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, bundle, null, t)
        }
    }

    /**
     * The acquirer of a transaction record: its acquirer bundle, with the acquirer reference as
     * the terminal id and the acquirer store id of the acquirer data for the older protocols.
     */
    @JvmStatic fun readAcquirer(data: PersistableBundle?, reference: String?, acquirerData: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): DefaultAcquirer? =
        readAcquirerTerminal(data, reference, acquirerData?.getValue(SharedKeys.ACQUIRER_STORE_ID), protocol, log)

    /** The binding of a terminal reference; null when the bundle has none. */
    @JvmStatic fun readTerminalBinding(data: PersistableBundle?, protocol: ProtocolVersion, log: Log2?): PersistableBundle? =
        data?.getValue(Modules.PrefKeys.BindingKeys.BINDING)

    /** The predefined data of a transaction record; null when absent or empty. */
    @JvmStatic fun readPredefinedData(data: PersistableBundle?, protocol: ProtocolVersion): PersistableBundle? =
        data?.takeUnless { it.isEmpty }

    /**
     * Each call returns a fresh mutable ArrayList with zero initial capacity, typed as a read-only
     * List.
     */
    @JvmStatic fun <T> newList(): List<T> {
        return ArrayList(0)
    }

    /**
     * Reads an indexed list bundle. Without a log any failing item fails the whole list,
     * with a log failing items are skipped and reported.
     */
    private inline fun <T> readItems(data: PersistableBundle, protocol: ProtocolVersion, log: Log2?, read: (Int) -> T?): List<T>? {
        // FULL is the strict mode, chosen when there is no log, and PARTIAL is the lenient one;
        // the catch below switches on it.
        val compatibility = if (log == null) Category2.FULL else Category2.PARTIAL
        // The item count comes from the "s" entry when present, otherwise from data.size(), the
        // number of keys in the bundle.
        val size = data.getValueByHash("s", Int::class.java) ?: data.size()
        // Chunk metadata exists only when the bundle has a chunk INDEX, and then the result is a
        // ChunkList even when it is empty.
        val info = data.getValue(ChunkKeys.INDEX)?.let { index ->
            val offset = data.getValue(ChunkKeys.OFFSET) ?: 0
            val total = data.getValue(ChunkKeys.TOTAL)
            // Without an explicit LAST flag, a chunk is last once offset reaches total: offset 40
            // with total 40 gives true, offset 20 with total 40 gives false, and no total gives
            // false. Offset defaults to 0, partial to false and complete to true.
            val last = data.getValue(ChunkKeys.LAST) ?: (total != null && offset >= total)
            val partial = data.getValue(ChunkKeys.PARTIAL) ?: false
            val complete = data.getValue(ChunkKeys.COMPLETE) ?: true
            // The kind is stored as an ordinal. One outside Kind.values() throws
            // ArrayIndexOutOfBoundsException, which is caught, leaving the kind null.
            val kind = data.getValue(ChunkKeys.KIND)?.let { ordinal ->
                try {
                    Kind.values()[ordinal]
                } catch (e: Exception) {
                    null
                }
            }
            ChunkList.Chunk(index, offset, total, partial, last, kind, complete)
        }
        // Indices run from 0 up to size; a null from read is skipped and not counted as an error.
        val items = ArrayList<T>(size)
        var errors = 0
        for (n in 0 until size) {
            try {
                val item = read(n)
                if (item != null) items += item
            } catch (t: Throwable) {
                // The thrown exception names the failing index, such as "[3]", and keeps the
                // original as its cause.
                if (compatibility == Category2.FULL) throw InvalidDataException(protocol, data, "[$n]", t)
                errors += 1
                log?.log(Log.WARN, t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", data, n, t)
            }
        }
        // Without chunk metadata an empty result is null rather than an empty list, which
        // readStoreConfig and readStoreProcessors treat as missing data. A chunked result records
        // its failure count instead.
        val result: List<T>? = if (info == null) {
            if (items.isEmpty()) null else items
        } else {
            info.failed = errors
            ChunkList(items, info)
        }
        // Logs one summary error per call when entries were skipped, giving the chunk info or,
        // when the list is not chunked, the item count.
        if (log != null && errors > 0) {
            log.log(Log.ERROR, "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s", errors, info ?: size)
        }
        return result
    }

    //
    // Failure support
    //

    @JvmStatic fun readFailureFields(failure: Failure): ResultCode {
        // A FailureImpl already holds a ResultCode, so that code is negated. Any other Failure
        // gets a new one built from its negated code and its origin; code 42 becomes -42.
        if (failure is FailureImpl) return failure.codes.code.negate()
        return createFailure(-failure.code, failure.origin)
    }

    @JvmStatic fun toError(failure: Failure, integer: Int? = null): ResultCode? {
        var result: ResultCode?
        if (failure is FailureImpl) {
            // For a FailureImpl, a missing detailed code returns null at once, without the integer
            // fallback; a zero detailed code falls through to the fallback.
            val detailed = failure.codes.detailedCode ?: return null
            result = if (detailed.code != 0) detailed.negate() else null
        } else {
            val detailedCode = failure.detailedCode
            // For other failures the detailed code is negated, so 7 becomes -7; null or 0 falls
            // through to the fallback.
            result = if (detailedCode != null && detailedCode != 0) createFailureFromCode(-detailedCode, failure.origin) else null
        }
        if (result == null) {
            if (integer == null) return null
            // The fallback integer is used as given, not negated, with LOCAL as its tier: a
            // detailed code of 0 with integer 5 gives a result built from 5 and LOCAL.
            result = createFailureFromCode(integer, Tier.LOCAL)
        }
        return result
    }

    /**
     * The log defaults to the client's own log, and each call returns a new marshaller.
     */
    @JvmStatic fun failureCodec(client: ClientImpl, log: Log2 = client.log): FailureCodec {
        return FailureMarshaller(client, log)
    }

    /**
     * The log defaults to the client's own log, and each call returns a new marshaller.
     */
    @JvmStatic fun headerCodec(client: ClientImpl, log: Log2 = client.log): MessageBundles {
        return HeaderMarshaller(client, log)
    }

    /**
     * Same mapping as compatibilityLevelOf, under another name.
     */
    @JvmStatic fun categoryOf(compatibility: ClientCompatibility?): Category2? {
        return compatibilityLevelOf(compatibility)
    }

    @JvmStatic fun compatibilityLevelOf(compatibility: ClientCompatibility?): Category2? {
        // null stays null, FULL maps to FULL, and every other level, NONE included, maps to
        // PARTIAL.
        return when (compatibility) {
            null -> null
            ClientCompatibility.FULL -> Category2.FULL
            else -> Category2.PARTIAL
        }
    }

}
