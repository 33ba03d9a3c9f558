/*
 * Builds a snapshot of what a connected app reported. The passed collections are copied into
 * ordered, read-only sets. Per-action compatibility is derived from the descriptor version, with
 * explicit entries laid over it, and then rolled up into one overall value. Readiness is built on
 * demand and cached until the quarantine state flips or the timestamp setter clears it, while the
 * acquirer, text and JSON forms are each built once on first read. Output requests are routed by
 * output type to the companion formatter, whose shared field list feeds the bundle, JSON and CSV
 * builders.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.terminal.ConfiguredTerminal
import io.renbeza.client.meta.terminal.DefaultAcquirer
import io.renbeza.client.meta.terminal.DefaultStore
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import io.renbeza.client.delegate
import io.renbeza.client.defaultLocale

/**
 * Client-side implementation of [Capabilities].
 */
internal class ClientCapabilities(
    val client: ClientImpl,
    val id: String,
    override val partnerId: String?,
    val protocol: ProtocolVersion,
    override val descriptor: RemoteSdkMeta,
    override val authenticated: Boolean?,
    override val locked: Boolean?,
    override val terminal: ConfiguredTerminal?,
    override val paymentServiceProvider: PaymentServiceProvider?,
    val defaulted: Int,
    privileges: Collection<Privilege>,
    defaultScheme: Scheme? = null,
    supportedSchemes: Collection<Scheme>,
    supportedLocales: Collection<Locale>,
    supportedTippingVariants: Collection<TippingVariant>,
    supportedLocalisedTextIds: Set<Int>,
    supportedActions: Map<Class<out Action<*>>, ClientCompatibility>?

): Capabilities {

    /**
     * Each set is copied into a LinkedHashSet, so the caller's iteration order is kept, duplicates
     * collapse, and later changes to the passed collections do not show through the read-only
     * wrapper.
     */
    override val privileges = Collections.unmodifiableSet(LinkedHashSet(privileges))
    override val supportedSchemes = Collections.unmodifiableSet(LinkedHashSet(supportedSchemes))
    override val supportedLocales = Collections.unmodifiableSet(LinkedHashSet(supportedLocales))
    override val supportedTippingVariants = Collections.unmodifiableSet(LinkedHashSet(supportedTippingVariants))
    override val supportedLocalisedTextIds = Collections.unmodifiableSet(LinkedHashSet(supportedLocalisedTextIds))


    /**
     * PUBLICATION mode gives no locking, so concurrent first reads may build DefaultAcquirer more
     * than once. The terminal never changes, so each copy holds the same values.
     */
    private val acquirerLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        // A missing terminal, or a terminal with no acquirer terminals, yields a null acquirer.
        val acquirerTerminals = terminal?.acquirerTerminals
        // With two or more acquirer terminals, the one flagged default is used, else the first;
        // the terminal id is then always "N/A". For example, with two terminals and neither
        // flagged, the first one's processor and store id are used.
        if (acquirerTerminals.isNullOrEmpty()) null else if (acquirerTerminals.size != 1)
            acquirerTerminals.firstOrNull { it.isDefault }
                .run { this ?: acquirerTerminals.first() }
                .run { DefaultAcquirer(processor, null, "N/A", acquirerStoreId ?: "N/A", "N/A") }
        else acquirerTerminals.first().run {
            // With exactly one acquirer terminal, its own terminal id is used, and a missing
            // terminal id or store id becomes "N/A".
            DefaultAcquirer(processor, null, acquirerTerminalId ?: "N/A", acquirerStoreId ?: "N/A", "N/A")
        }
    }

    /**
     * This must stay below the supportedSchemes initializer, because it reads that property; moved
     * above it, the property would not be set yet. A default that is not among the supported
     * schemes is dropped to null.
     */
    override val defaultScheme = if (defaultScheme == null || !this.supportedSchemes.contains(defaultScheme)) null else defaultScheme
    override val acquirer get() = acquirerLazy.value

    /** @suppress */
    var timestamp = System.currentTimeMillis()
        /**
         * Clearing the cache forces the next readiness read to rebuild rather than return a value
         * made before the new timestamp.
         */
        internal set(value) {
            readinessCache = null
            field = value
        }

    // Default compatibility per action depends on the descriptor version; explicitly given actions override it.
    override val supportedActions: Map<Class<out Action<*>>, ClientCompatibility> = run {
        // Example: at version 1.9.12, payment and loyalty are PARTIAL (below 1.9.13),
        // GetTransactions is FULL, the store-related actions are FULL, and release is NONE.
        val version = descriptor.version
        val transactionCompatibility = if (version >= Versions.version1_9_13) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        // The strict comparison means a descriptor at exactly 1.8.0 still gets PARTIAL for
        // GetTransactions.
        val transactionsCompatibility = if (version > Versions.version1_8_0) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        // Release is NONE below 2.2.00, not PARTIAL, so contains(ReleaseRenbeza) is false for
        // older descriptors.
        val releaseCompatibility = if (version >= Versions.version2_2_00) ClientCompatibility.FULL else ClientCompatibility.NONE
        // This one value also governs ConfigureRenbeza and LaunchRenbeza, not only the store
        // lookups.
        val storeCompatibility = if (version >= Versions.version1_9_12) ClientCompatibility.FULL else ClientCompatibility.PARTIAL

        // putAll replaces a default entry when the keys match and adds any action the defaults
        // lack, so an explicit map can raise or lower any single action.
        mutableMapOf<Class<out Action<*>>, ClientCompatibility>(
            PaymentTransaction::class.java to transactionCompatibility,
            LoyaltyTransaction::class.java to transactionCompatibility,
            GetTransactions::class.java to transactionsCompatibility,
            RefundTransaction::class.java to ClientCompatibility.FULL,
            GetTransaction::class.java to ClientCompatibility.FULL,
            GetReceipt::class.java to ClientCompatibility.FULL,
            GetBatches::class.java to ClientCompatibility.FULL,
            CancelTransaction::class.java to ClientCompatibility.FULL,
            ProcessPendingTransaction::class.java to ClientCompatibility.FULL,

            ReleaseRenbeza::class.java to releaseCompatibility,

            GetStore::class.java to storeCompatibility,
            GetStores::class.java to storeCompatibility,
            ConfigureRenbeza::class.java to storeCompatibility,
            LaunchRenbeza::class.java to storeCompatibility,
            GetRuntime::class.java to ClientCompatibility.FULL,
            GetCapabilities::class.java to ClientCompatibility.FULL,
            GetRenbezaKey::class.java to ClientCompatibility.FULL,
            LoginRenbeza::class.java to ClientCompatibility.FULL,
            LoginAtRenbeza::class.java to ClientCompatibility.FULL,
            ConfigureAtRenbeza::class.java to ClientCompatibility.FULL,
        ).apply { if (supportedActions != null) putAll(supportedActions) }
    }

    // FULL if every action is fully supported, PARTIAL if any is partially supported, else NONE.
    override val compatibility = when {
        // The map always holds the defaults, so it is never empty here.
        this.supportedActions.none { it.value != ClientCompatibility.FULL } -> ClientCompatibility.FULL
        // Example: at version 2.0 every default is FULL except release, which is NONE; no entry is
        // PARTIAL, so the overall result is NONE even though only one action is unsupported.
        this.supportedActions.any { it.value == ClientCompatibility.PARTIAL } -> ClientCompatibility.PARTIAL
        else -> ClientCompatibility.NONE
    }

    /**
     * True when no bit of defaulted is set.
     */
    val unflagged = defaulted == 0

    /**
     * Built once on first read, so later readiness or quarantine changes do not appear in this
     * text, nor in toString, which returns it.
     */
    val text: String by lazy(LazyThreadSafetyMode.PUBLICATION) { CapabilitiesFormatter.describe(this) }
    /**
     * Cached with the plain JSON type and alternate false; toOutput hands this out for
     * non-localised JSON whatever alternate it was asked for.
     */
    val json: String by lazy(LazyThreadSafetyMode.PUBLICATION) { CapabilitiesFormatter.toJson(this, OutputTypes.JSON, false) }

    /**
     * Exact negation of hasCapability, so it is true when either value is zero.
     */
    fun lacksCapability(capability: Int) = !(defaulted != 0 && capability != 0 && (defaulted and capability) == capability)
    /**
     * Every bit of capability must be set in defaulted. With defaulted 0b101, capability 0b100
     * gives true and 0b110 gives false; a zero on either side gives false.
     */
    fun hasCapability(capability: Int) = defaulted != 0 && capability != 0 && (defaulted and capability) == capability

    // Cached until the quarantine state changes or the timestamp is updated.
    @Volatile
    private var readinessCache: ReadinessInfo? = null
    override val readiness: ReadinessInfo
        get() {
            // The field is read once into a local, so the check and the return use the same object
            // even if another thread replaces the cache in between.
            val cache = readinessCache
            // Quarantine comes from shared state outside this object, so a cached value is reused
            // only while the presence of an end time matches what it recorded.
            val quarantined = QuarantineState.quarantineEndTime != null
            if (cache != null && cache.quarantined == quarantined) return cache
            // Null authenticated or locked count as false, and a missing terminal gives not ready
            // with NONE compatibility.
            val ready = ReadinessInfo(
                authenticated == true,
                terminal?.ready == true,
                terminal?.compatibility ?: ClientCompatibility.NONE,
                quarantined,
                locked == true,
                descriptor
            )

            // The cache is volatile and not locked. Concurrent readers may each build and store an
            // equal ReadinessInfo, and the last write wins.
            readinessCache = ready
            return ready
        }

    /**
     * Falls back to 600000 when there is no terminal or the terminal has no cancellation policy.
     */
    override val cancellationInterval get() = terminal?.cancellationPolicy?.interval ?: 600000L
    /**
     * A missing terminal gives an empty map, so the aid lookups below return null rather than
     * fail.
     */
    override val supportedApplicationIds get() = terminal?.supportedApplicationIds ?: emptyMap()
    /**
     * A missing terminal gives an empty set of currencies.
     */
    override val supportedCurrencies get() = terminal?.supportedCurrencies ?: emptySet()

    override val targetApp: RenbezaTargetApp get() = descriptor.targetApp
    override val target: RenbezaTarget get() = targetApp.target
    override val terminalId: String? get() = terminal?.id

    /** A snapshot of what the app reported when the client connected. */
    override fun immutable(): Boolean = true
    override val terminalConfigId get() = terminal?.configId
    override val store: DefaultStore? get() = terminal?.store

    /**
     * A null id gives null. NO_SCHEME is returned for its id even though it need not be in
     * supportedSchemes. Any other id gives the first supported scheme with that id, or null.
     */
    override fun get(schemeId: Int?) = when {
        schemeId == null -> null
        schemeId == Scheme.NO_SCHEME.id -> Scheme.NO_SCHEME
        else -> supportedSchemes.firstOrNull { it.id == schemeId }
    }

    /**
     * The default is returned for a null id and for an id that matches no supported scheme.
     */
    override fun get(schemeId: Int?, default: Scheme): Scheme = get(schemeId) ?: default

    /** The supported application [aid], else a supported one that covers it; null for a null id. */
    override fun get(aid: String?): Aid? = aid?.let { id ->
        supportedApplicationIds[id] ?: supportedApplicationIds.values.firstOrNull { it.contains(id) }
    }

    /**
     * The default is returned for a null aid and for one that neither matches a key nor is
     * contained in any supported value.
     */
    override fun get(aid: String?, default: Aid): Aid = get(aid) ?: default

    /** @suppress */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        @Suppress("UNCHECKED_CAST")
        return when (type.delegate()) {
            // The short form leaves out privileges, text ids, tipping variants and the "d:" flag
            // bits that describe adds.
            OutputTypes.SHORT_STRING -> CapabilitiesFormatter.toDescription(this) as? T
            // With alternate set, the short description is built fresh on each call; otherwise the
            // cached text is returned.
            OutputTypes.STRING -> (if (alternate) CapabilitiesFormatter.toDescription(this) else text) as? T
            // Localised types build new JSON on each call with the requested alternate; all other
            // JSON requests share the cached string.
            OutputTypes.JSON -> (if (type is LocalisedOutputType<*>) CapabilitiesFormatter.toJson(this, type as OutputType<String>, alternate) else json) as? T
            // Recurses through the JSON branch with a type derived from the requested one, then
            // parses the resulting string into an object.
            OutputTypes.JSON_OBJECT -> parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as? T
            // The index is passed on both to the CSV builder and to the field list.
            OutputTypes.CSV -> CapabilitiesFormatter.toText(this, type as OutputType<String>, alternate, index) as? T
            OutputTypes.BUNDLE -> CapabilitiesFormatter.toBundle(this, type as OutputType<PersistableBundle>, alternate) as? T
            else -> type.resolveOutput(this, alternate, index, logLevel, tag) as T
        }
    }

    /** @suppress */
    override fun contains(privilege: Privilege?) = privilege != null && privileges.contains(privilege)

    /** @suppress */
    override fun contains(action: Class<out Action<*>>?) = action != null && supportedActions[action]?.let { it != ClientCompatibility.NONE } ?: false

    /**
     * The type check comes before the identity check, so identity is only tested between two
     * ClientCapabilities.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ClientCapabilities) return false
        if (this === other) return true

        // Readiness is compared through its getter, so the current quarantine state is part of
        // equality and two equal objects can stop being equal when it changes.
        return id == other.id
            && partnerId == other.partnerId
            && unflagged == other.unflagged
            && descriptor == other.descriptor
            && target == other.target
            && readiness == other.readiness
            && paymentServiceProvider == other.paymentServiceProvider
            && defaultScheme == other.defaultScheme
            && privileges == other.privileges
            && terminal == other.terminal
            && supportedActions == other.supportedActions
            && supportedSchemes == other.supportedSchemes
            && supportedLocales == other.supportedLocales
            && supportedLocalisedTextIds == other.supportedLocalisedTextIds
            && supportedTippingVariants == other.supportedTippingVariants
    }

    /**
     * Only id is hashed; this stays consistent with equals, which requires equal ids.
     */
    override fun hashCode() = id.hashCode()
    override fun toString() = text

    /** @suppress */
    companion object CapabilitiesFormatter {
        /** @suppress */
        fun toBundle(capabilities: ClientCapabilities, type: OutputType<PersistableBundle>, alternate: Boolean) =
            toFields(BundleOutput(type), capabilities, alternate).build()

        /** @suppress */
        fun toJson(capabilities: ClientCapabilities, type: OutputType<String>, alternate: Boolean) =
            toFields(JsonOutput(type), capabilities, alternate).build()

        /** @suppress */
        fun toText(capabilities: ClientCapabilities, type: OutputType<String>, alternate: Boolean, index: Int?) =
            toFields(CsvOutput(type, index), capabilities, alternate, index).build()

        /** @suppress */
        fun toDescription(capabilities: ClientCapabilities) = formatNamed(capabilities, "Capabilities", arrayOf<Any?>(capabilities.descriptor.app, capabilities.descriptor.sdkVersion, capabilities.target, capabilities.partnerId, capabilities.id, capabilities.readiness, capabilities.terminal, actionSummary(capabilities)), capabilities.defaulted != 0)

        /** @suppress */
        fun describe(capabilities: ClientCapabilities) = formatNamed(capabilities, "Capabilities", arrayOf<Any?>(capabilities.descriptor.app, capabilities.descriptor.sdkVersion, capabilities.target, capabilities.partnerId, capabilities.id, capabilities.readiness, capabilities.terminal, capabilities.privileges, actionSummary(capabilities), capabilities.supportedLocalisedTextIds.takeIf { it.isNotEmpty() }, capabilities.supportedTippingVariants.takeIf { it.isNotEmpty() }, capabilities.defaulted.takeIf { it != 0 }?.run { "d:" + Integer.toBinaryString(this).padStart(9, '0') }), capabilities.defaulted != 0)

        /** @suppress */
        private fun <T> toFields(builder: OutputBuilder<T>, capabilities: ClientCapabilities, alternate: Boolean, index: Int? = null) = builder
            .appendField("partnerId", capabilities.partnerId, false)
            .appendField("id", capabilities.id)
            .appendField("compatibility", capabilities.compatibility)
            .appendField("descriptor", capabilities.descriptor, alternate = alternate)
            .appendField("target", capabilities.target)
            .appendField("readiness", capabilities.readiness, alternate = alternate)
            .appendField("terminal", capabilities.terminal, alternate = alternate)
            .appendField("paymentServiceProvider", capabilities.paymentServiceProvider, false, alternate)
            .appendField("defaultScheme", capabilities.defaultScheme, alternate = alternate)
            .appendField("defaultLocale", capabilities.defaultLocale(), false)
            .appendField("supportedActions", capabilities.supportedActions, alternate = alternate)
            .appendField("supportedSchemes", capabilities.supportedSchemes, alternate = alternate)
            .appendField("supportedLocales", capabilities.supportedLocales, alternate = alternate)
            .appendField("supportedLocalisedTextIds", capabilities.supportedLocalisedTextIds, alternate = alternate)
            .appendField("supportedTippingVariants", capabilities.supportedTippingVariants, alternate = alternate)
            .appendField("privileges", capabilities.privileges, alternate = alternate)

        // Lists the actions that are not fully supported, or null if there are none.
        private fun actionSummary(capabilities: ClientCapabilities) =
            capabilities.supportedActions
            .filter { it.value != ClientCompatibility.FULL }
            .map { finding ->
                val action = capabilities.client.actionMetaOf(finding.key)
                // Example: an action with messageId 12 and NONE gives "Name:12=NONE", and one with
                // no meta or no messageId gives "Name?=NONE", without a colon.
                finding.key.name + (action?.messageId?.let { ":$it" } ?: "?") + "=" + finding.value
            }
            .ifEmpty { null }
    }
}
