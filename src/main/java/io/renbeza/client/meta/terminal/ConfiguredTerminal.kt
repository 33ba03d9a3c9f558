/*
 * Models a configured payment terminal built from a protocol version, a config id, a store,
 * currencies and acquirer terminals. The constructor reorders the acquirer terminals so the
 * default one comes first and appends the store country's currency. Application-id maps, policies,
 * compatibility and readiness are then derived from those terminals on first access. The companion
 * FORMATTER renders the terminal as text, JSON, CSV or a PersistableBundle by feeding one fixed
 * field sequence into an OutputBuilder. Every lazy uses LazyThreadSafetyMode.NONE, so first access
 * from several threads at once is unsynchronised.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Terminal
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.dispatch.ResponseException
import io.renbeza.client.meta.dispatch.ClientHolder
import io.renbeza.client.meta.dispatch.withClientTrace
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.util.formatNamed
import java.util.Collections
import java.util.Currency
import java.util.Date
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode
import io.renbeza.client.available
import io.renbeza.client.delegate
import io.renbeza.client.domain.defaultCurrency
import io.renbeza.client.domain.processors
import io.renbeza.client.meta.bundle2.VERSION_20

/**
 * The unchecked-cast suppression covers the `as T` casts in toOutput, where the output type's
 * delegate decides what T really is.
 */
@Suppress("UNCHECKED_CAST")
internal class ConfiguredTerminal(

        val protocol: ProtocolVersion,

        override val configId: String,

        fullyConfigured: Boolean,

        override val partnerId: String?,

        override val store: DefaultStore,

        supportedCurrencies: Collection<Currency>,

        acquirerTerminals: Collection<AcquirerTerminalImpl>,

        override val created: Long? = null,

        override val changed: Long? = null

) : Terminal, StatWriter {

    // The default acquirer terminal, if any, is placed first.
    override val acquirerTerminals: Set<AcquirerTerminalImpl> = Collections.unmodifiableSet(run {
        // An empty input yields an empty set, which leaves id null, processor null and
        // compatibility NONE.
        if (acquirerTerminals.isEmpty()) {
            acquirerTerminals.toSet()
        } else {
            // Only the first acquirer terminal flagged isDefault is treated as the default.
            val defaultAt = acquirerTerminals.find { it.isDefault }
            // toSet keeps the input's iteration order and drops duplicates by equals, so no
            // reordering is needed here.
            if (defaultAt == null || defaultAt == acquirerTerminals.first()) {
                acquirerTerminals.toSet()
            } else {
                // mutableSetOf keeps insertion order, so the default comes first and the rest
                // follow in input order. For example, [A, B(default), C] becomes [B, A, C].
                mutableSetOf<AcquirerTerminalImpl>().apply {
                    add(defaultAt)
                    acquirerTerminals.forEach {
                        if (it != defaultAt) {
                            if (it.isDefault) {
                                // A further default is only logged. It keeps its place after the
                                // chosen one.
                                ClientHolder.client?.log?.w("Multiple default acquirer terminals: %s: %s !~ %s", configId, it, defaultAt)
                            }
                            add(it)
                        }
                    }
                }
            }
        }
    })

    /**
     * This caps the derived compatibility in lazyCompatibility.
     */
    private val compatibilityRaw: ClientCompatibility =
            if (fullyConfigured) ClientCompatibility.FULL else ClientCompatibility.PARTIAL

    /**
     * Backs id. It yields null when no acquirer terminal has a terminalId and that id when exactly
     * one does. With two or more it throws on access, even when the ids are equal, because
     * mapNotNull does not remove duplicates.
     */
    private val lazyId: Lazy<String?> = lazy(LazyThreadSafetyMode.NONE) {
                this.acquirerTerminals.mapNotNull {
                    it.terminalId
                }.let {
                    when {
                        it.isEmpty() -> {
                            null
                        }
                        it.size == 1 -> {
                            it.first()
                        }
                        else -> {
                            throw UnsupportedOperationException("deprecated: use AcquirerTerminal.terminalId").withClientTrace()
                        }
                    }
                }
            }

    /**
     * The LinkedHashSet keeps the given order and collapses duplicates. The store's currency is
     * added at the end only when absent, so given [X] and a store currency Y, the result is [X,
     * Y].
     */
    override val supportedCurrencies: Set<Currency> =
            LinkedHashSet(supportedCurrencies).let { currencies ->
                val currency = store.country.currency()
                if (!currencies.contains(currency)) {
                    currencies.add(currency)
                }
                Collections.unmodifiableSet(currencies)
            }

    /**
     * This is non-null only when there is exactly one acquirer terminal; with zero or several it
     * is null.
     */
    override val processor: PaymentProcessor?
        get() {
            return acquirerTerminals.let { atids ->
                if (atids.size != 1) null else atids.first().processor
            }
        }

    /**
     * Before VERSION_20 the configId check is skipped. Reading compatibility here forces
     * lazyCompatibility and, through it, supportedApplicationIds.
     */
    override val ready: Boolean
        get() {
            return (protocol < VERSION_20 || configId.available()) && compatibility != ClientCompatibility.NONE
        }

    /**
     * This is true when there is not exactly one acquirer terminal, or when the only one has a
     * null processor.
     */
    override val derived: Boolean
        get() {
            return processor == null
        }

    override val compatibility: ClientCompatibility get() = lazyCompatibility.value

    override val id: String?
        get() {
            return lazyId.value
        }

    /**
     * A null processor gives null, because acquirerTerminal(processor) matches nothing for null.
     */
    override fun configuredApplicationIds(processor: PaymentProcessor?): Map<String, AcquirerAidImpl>? {
        return acquirerTerminal(processor)?.configuredApplicationIds
    }

    /**
     * The scan runs in acquirerTerminals order, with the default first, and the first non-null
     * match wins.
     */
    override fun configuredOrNull(aid: String?): AcquirerAidImpl? {
        return acquirerTerminals.asSequence().mapNotNull { it.configuredOrNull(aid) }.firstOrNull()
    }

    /**
     * The failure message lists the keys of the merged supportedApplicationIds, not those of any
     * single acquirer terminal.
     */
    override fun supported(aid: String?): AidValue {
        return supportedOrNull(aid) ?: throw ResponseException.of(
                FailureImpl(code = 320, detailedCode = 1016, message = "!supported: $aid != ${supportedApplicationIds.keys}"))
    }

    override fun supportedOrNull(aid: String?): AidValue? {
        return acquirerTerminals.asSequence().mapNotNull { it.supportedOrNull(aid) }.firstOrNull()
    }

    /**
     * The failure message lists the keys of the merged configuredApplicationIds.
     */
    override fun configured(aid: String?): AcquirerAidImpl {
        return configuredOrNull(aid) ?: throw ResponseException.of(
                FailureImpl(code = 320, detailedCode = 1016, message = "!configured: $aid != ${configuredApplicationIds.keys}"))
    }

    /**
     * This expects a non-empty list: an empty one throws from sorted.first(). The groups built by
     * configuredApplicationIds are never empty. A single entry is returned without sorting or
     * logging.
     */
    fun selectConfigured(acquirerIds: List<AcquirerAidImpl>): AcquirerAidImpl {
        if (acquirerIds.size == 1) {
            return acquirerIds.first()
        }
        // The order comes from AcquirerAidImpl's natural ordering. The first FULL entry in that
        // order wins, and the first entry is the fallback.
        val sorted = acquirerIds.sorted()
        val configured = sorted.find { it.compatibility == ClientCompatibility.FULL } ?: sorted.first()
        ClientHolder.client?.log?.e("Multiple acquirer terminals with same supported aid, using: %s !~ %s", configured, sorted)
        return configured
    }

    /**
     * This resolves the aid through configuredOrNull, so it follows the same first-match order
     * over acquirerTerminals.
     */
    override fun acquirerTerminal(aid: String?): AcquirerTerminalImpl? {
        return configuredOrNull(aid)?.acquirerTerminal
    }

    /**
     * A null processor never matches, even an acquirer terminal whose processor is null. Among
     * several matches, the first in set order wins.
     */
    override fun acquirerTerminal(processor: PaymentProcessor?): AcquirerTerminalImpl? {
        return if (processor == null) null else acquirerTerminals.find { it.processor == processor }
    }

    override fun cancellationPolicy(processor: PaymentProcessor?): DeadlineCancellationPolicy? {
        return acquirerTerminal(processor)?.cancellationPolicy
    }

    override fun refundPolicy(processor: PaymentProcessor?): RefundPolicyImpl? {
        return acquirerTerminal(processor)?.refundPolicy
    }

    override fun loyaltyPolicy(processor: PaymentProcessor?): LoyaltyPolicyImpl? {
        return acquirerTerminal(processor)?.loyaltyPolicy
    }

    override fun supportedApplicationIds(processor: PaymentProcessor?): Map<String, AidValue>? {
        return acquirerTerminal(processor)?.supportedApplicationIds
    }

    /**
     * Iteration follows the normalised order, with the default acquirer terminal first.
     */
    override fun iterator(): Iterator<AcquirerTerminalImpl> {
        return acquirerTerminals.iterator()
    }

    /**
     * This pools every acquirer terminal's configured entries, keeps the FULL ones, sorts them,
     * removes equal entries and keys them by aid string.
     */
    override val supportedApplicationIds: Map<String, AidValue> by lazy(LazyThreadSafetyMode.NONE) {
        // When two remaining entries share an aid string, associate keeps the value from the later
        // one in sorted order, at the key's first position.
        this.acquirerTerminals.flatMap { it.configuredApplicationIds.values }.filter {
            it.compatibility == ClientCompatibility.FULL
        }.sorted().toSet().associate { it.aid.aid to it.aid }
    }

    /**
     * Unlike supportedApplicationIds, every configured entry is kept, whatever its compatibility.
     * Each aid string's group is resolved by selectConfigured, and the map is ordered by aid
     * string.
     */
    override val configuredApplicationIds: Map<String, AcquirerAidImpl> by lazy(LazyThreadSafetyMode.NONE) {
        this.acquirerTerminals.flatMap { it.configuredApplicationIds.values }.groupBy {
            it.aid.aid
        }.entries
                .map { (aid, aids) -> aid to selectConfigured(aids) }
                .sortedBy { it.first }
                .toMap()
    }

    /**
     * With one acquirer terminal this is that terminal's policy. With none, it is built from a
     * null processor and a null support value, since no processor is shared and minOrNull finds
     * nothing.
     */
    override val loyaltyPolicy: LoyaltyPolicyImpl by lazy(LazyThreadSafetyMode.NONE) {
        this.acquirerTerminals.loyaltyPolicyFor()
    }

    override val refundPolicy: RefundPolicyImpl by lazy(LazyThreadSafetyMode.NONE) {
        this.acquirerTerminals.refundPolicyFor()
    }

    override val cancellationPolicy: DeadlineCancellationPolicy by lazy(LazyThreadSafetyMode.NONE) {
        this.acquirerTerminals.cancellationPolicyFor()
    }

    /**
     * This is computed once and reused by toString and the non-alternate STRING output.
     */
    val description: String by lazy(LazyThreadSafetyMode.NONE) { FORMATTER.describe(this) }

    override fun immutable() = true

    override fun toString(): String {
        return description
    }

    /**
     * The cache serves only plain JSON requests: alternate or localised JSON is rebuilt on each
     * call.
     */
    val jsonText: String by lazy(LazyThreadSafetyMode.NONE) {
        FORMATTER.json(this, OutputTypes.JSON, false)
    }

    /**
     * Equality compares configId, partnerId, timestamps and the acquirer terminal sets; protocol,
     * store and currencies are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ConfiguredTerminal) {
            return false
        } else if (this === other) {
            return true
        }

        // Set equality ignores order, so two terminals whose acquirer terminals differ only in
        // order are equal.
        return configId == other.configId
                && partnerId == other.partnerId
                && created == other.created
                && changed == other.changed
                && acquirerTerminals == other.acquirerTerminals
    }

    /**
     * Equal instances share a configId, so hashing on it alone stays consistent with equals.
     */
    override fun hashCode(): Int {
        return configId.hashCode()
    }


    /**
     * These wrap the epoch-millisecond timestamps for output and stay null when the timestamp is
     * null.
     */
    private val createdDate: Date? by lazy(LazyThreadSafetyMode.NONE) {
        created?.let { Date(it) }
    }

    private val changedDate: Date? by lazy(LazyThreadSafetyMode.NONE) {
        changed?.let { Date(it) }
    }

    /**
     * The result is NONE when no FULL application id exists. It is FULL when every acquirer
     * terminal reports FULL, and PARTIAL otherwise.
     */
    private val lazyCompatibility: Lazy<ClientCompatibility> = lazy(LazyThreadSafetyMode.NONE) {
        // Checking the ids first matters when there are no acquirer terminals: all() would return
        // true for an empty set, but this branch gives NONE.
        val value: ClientCompatibility = if (supportedApplicationIds.isEmpty()) {
            ClientCompatibility.NONE
        } else if (this.acquirerTerminals.all { it.compatibility == ClientCompatibility.FULL }) {
            ClientCompatibility.FULL
        } else {
            ClientCompatibility.PARTIAL
        }
        // coerceAtMost keeps the lower of the derived value and compatibilityRaw in
        // ClientCompatibility's declared order.
        value.coerceAtMost(compatibilityRaw)
    }

    /**
     * Aids that are not configured are dropped, and repeated acquirer terminals collapse. Exactly
     * one match returns its own policy; zero matches give a policy with null fields.
     */
    fun loyaltyPolicyFor(applicationIds: Collection<AidValue>): LoyaltyPolicyImpl {
        return applicationIds.mapNotNull {
            acquirerTerminal(it.aid)
        }.distinct().loyaltyPolicyFor()
    }

    /**
     * This delegates to the companion's appendTo, so addTo and the formatters write the same
     * fields.
     */
    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> {
        return builder.appendTo(this, alternate, index)
    }

    /**
     * This dispatches on the type's delegate. logLevel and tag reach only the JSON_OBJECT
     * recursion and resolveOutput.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        return when (type.delegate()) {

            // An alternate STRING gives the short form with only the configId; otherwise it gives
            // the cached description.
            OutputTypes.STRING -> {
                if (alternate) {
                     FORMATTER.shortDescribe(this) as T
                } else {
                     description as T
                }
            }

            OutputTypes.SHORT_STRING -> {
                 FORMATTER.shortDescribe(this) as T
            }

            OutputTypes.JSON -> {
                // A localised type must be passed through to the builder, so only the plain,
                // non-alternate case can use jsonText.
                if (alternate || type is LocalisedOutputType<*>) {
                    FORMATTER.json(this, type as OutputType<String>, alternate) as T
                } else {
                    jsonText as T
                }
            }

            OutputTypes.JSON_OBJECT -> {
                 // This renders JSON localised like the requested type, then parses that text.
                 parseJson(this.toOutput(OutputTypes.JSON.localise(type), alternate, index, logLevel, tag)) as T
            }

            // CSV is the only formatter that receives index, which both CsvOutput and appendTo
            // take.
            OutputTypes.CSV -> {
                FORMATTER.csv(this, type as OutputType<String>, alternate, index) as T
            }

            OutputTypes.BUNDLE -> {
                FORMATTER.bundle(this, type as OutputType<PersistableBundle>, alternate) as T
            }

            else -> type.resolveOutput(this, alternate, index, logLevel, tag)
        }
    }

    /**
     * This is the companion, named FORMATTER; the instance members call its helpers through that
     * name.
     */
    companion object FORMATTER {
        fun json(terminal: ConfiguredTerminal, type: OutputType<String>, alternate: Boolean): String {
            val builder = JsonOutput(type)
            return builder.appendTo(terminal, alternate).build()
        }

        fun bundle(terminal: ConfiguredTerminal, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle {
            val builder = BundleOutput(type)
            return builder.appendTo(terminal, alternate).build()
        }

        fun csv(terminal: ConfiguredTerminal, type: OutputType<String>, alternate: Boolean, index: Int?): String {
            val builder = CsvOutput(type, index)
            return builder.appendTo(terminal, alternate, index).build()
        }

        /**
         * Field order here fixes the order in every built output. Appending forces ready,
         * compatibility, the three policies and both application-id maps. Supported keys are a
         * subset of configured keys, so equal sizes mean identical key sets, and the condition
         * omits the duplicate map in that case.
         */
        fun <T> OutputBuilder<T>.appendTo(terminal: ConfiguredTerminal, alternate: Boolean, index: Int? = null): OutputBuilder<T> {
            return append("configId", terminal.configId)
                    .append("partnerId", terminal.partnerId, false)
                    .append("ready", terminal.ready)
                    .append("created", terminal.createdDate, false, alternate)
                    .append("changed", terminal.changedDate, false, alternate)
                    .append("compatibility", terminal.compatibility)
                    .append("store", terminal.store, false)
                    .append("loyaltyPolicy", terminal.loyaltyPolicy, alternate = true)
                    .append("refundPolicy", terminal.refundPolicy, alternate = true)
                    .append("cancellationPolicy", terminal.cancellationPolicy, alternate = true)
                    .append("defaultCurrency", terminal.defaultCurrency(), false)
                    .append("supportedCurrencies", terminal.supportedCurrencies)
                    .append("configuredApplicationIds", terminal.configuredApplicationIds, alternate = true)
                    .append("supportedApplicationIds", terminal.supportedApplicationIds, condition = { map ->
                        map.size != terminal.configuredApplicationIds.size
                    })
                    .append("acquirerTerminals", terminal.acquirerTerminals)
                    .append("derived", terminal.derived)
        }

        /**
         * This is used for toString. The trailing flag is true when the terminal is not ready.
         */
        fun describe(terminal: ConfiguredTerminal): String {
            return formatNamed(
                    terminal,
                    "Terminal",
                    arrayOf<Any?>(
                            terminal.configId,
                            terminal.partnerId,
                            terminal.processors(),
                            terminal.supportedApplicationIds.values
                    ),
                    !terminal.ready)
        }

        /**
         * This carries only configId and is used for SHORT_STRING and alternate STRING output.
         */
        fun shortDescribe(terminal: ConfiguredTerminal): String {
            return formatNamed(
                    terminal,
                    "Terminal",
                    arrayOf<Any?>(terminal.configId),
                    !terminal.ready)
        }
    }
}

/** The processor the acquirer terminals' policies share, or null when they name different ones. */
private inline fun Collection<AcquirerTerminalImpl>.sharedProcessor(processor: (AcquirerTerminalImpl) -> PaymentProcessor?): PaymentProcessor? =
    map(processor).distinct().singleOrNull()

/**
 * A terminal with one acquirer terminal has that one's policy; with several, the policy is derived
 * from all of them: the weakest support any of them gives, and their processor when they share one.
 */
internal fun Collection<AcquirerTerminalImpl>.loyaltyPolicyFor(): LoyaltyPolicyImpl =
    singleOrNull()?.loyaltyPolicy ?: LoyaltyPolicyImpl(
        sharedProcessor { it.loyaltyPolicy.processor }, mapNotNull { it.loyaltyPolicy.supported }.minOrNull(), true)

/** As [loyaltyPolicyFor], for linked refunds. */
internal fun Collection<AcquirerTerminalImpl>.refundPolicyFor(): RefundPolicyImpl =
    singleOrNull()?.refundPolicy ?: RefundPolicyImpl(
        sharedProcessor { it.refundPolicy.processor }, mapNotNull { it.refundPolicy.linked }.minOrNull(), true)

/**
 * As [loyaltyPolicyFor]; of several cancellation policies the strictest (the lowest in their own
 * order: weakest latest support, then earliest deadline) gives the interval and the deadline.
 */
internal fun Collection<AcquirerTerminalImpl>.cancellationPolicyFor(): DeadlineCancellationPolicy =
    singleOrNull()?.cancellationPolicy ?: map { it.cancellationPolicy }.minOrNull().let { strictest ->
        DeadlineCancellationPolicy(sharedProcessor { it.cancellationPolicy.processor }, strictest?.latest,
            strictest?.interval, strictest?.deadline, true)
    }
