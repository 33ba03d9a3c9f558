/*
 * Holds one acquirer terminal's setup for a payment processor (its ids, configured AIDs and
 * policies) and answers AID lookups and a compatibility level. At construction each configured AID
 * is keyed by its aid string and given a back reference to this terminal. The supported AIDs,
 * compatibility, cached JSON and summary are computed lazily on first use with
 * LazyThreadSafetyMode.NONE, so their first access is not synchronised. Lookups trim and uppercase
 * the requested id, try an exact key, then fall back to a scan of the map values. Every structured
 * output (JSON, CSV, bundle, StatWriter) goes through the companion's one field list, so a field
 * added there appears in all of them.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.AcquirerTerminal
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.Failure2
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.StatsBuilder
import io.renbeza.client.meta.dispatch.asException
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.util.formatNamed
import java.util.Collections
import java.util.Locale
import java.util.Objects
import io.renbeza.client.delegate
import io.renbeza.client.ifAvailable
import io.renbeza.client.notAvailable
import io.renbeza.client.meta.bundle2.VERSION_21

/**
 * Acquirer terminal configuration for a single [PaymentProcessor].
 */
internal class AcquirerTerminalImpl internal constructor(
    /** Protocol version to use **/
    private val protocol: ProtocolVersion,

    override val processor: PaymentProcessor,

    terminalId: String?,

    acquirerTerminalId: String?,

    override val acquirerStoreId: String?,

    configuredApplicationIds: Collection<AcquirerAidImpl>,

    /** Loyalty policy. */
    override val loyaltyPolicy: LoyaltyPolicyImpl,

    /** Refund policy. */
    override val refundPolicy: RefundPolicyImpl,

    /** Cancellation policy. */
    override val cancellationPolicy: DeadlineCancellationPolicy,

    /** Whether this is the default terminal. */
    val isDefault: Boolean

) : AcquirerTerminal, StatWriter {

    /**
     * Cached form of the plain JSON output; toOutput uses it only for non-alternate, non-localised
     * JSON requests and builds every other JSON variant fresh.
     */
    val json by lazy(LazyThreadSafetyMode.NONE) {
        Outputs.formatJson(this, OutputTypes.JSON, alternate = false)
    }

    /**
     * Sends StatWriter consumers through the same field list as the formatted outputs.
     */
    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> {
        return Outputs.appendFields(builder, this, alternate, index)
    }

    /**
     * The summary is the debug string, so the first toString also forces compatibility and the
     * supported AID map.
     */
    override fun toString(): String = summary

    override val terminalId = terminalId

    /** The terminal id is this acquirer terminal's id. */
    override val id: String? get() = terminalId

    /** The policies of one acquirer terminal are its own, not derived from others. */
    override val derived: Boolean get() = false

    override fun immutable() = true

    /**
     * Inside the block the name refers to the constructor parameter, not this property;
     * compatibility and equals read this derived value rather than the raw argument.
     */
    override val acquirerTerminalId = terminalId.ifAvailable() { acquirerTerminalId }

    /**
     * associate keeps the last AID for a duplicate key, yet every AID, dropped ones included, gets
     * setAcquirerTerminal(this) because also runs first. Insertion order is kept, which equals
     * depends on. Keys are stored as given while lookups uppercase the query, so a key with
     * lowercase letters never matches exactly.
     */
    override val configuredApplicationIds: Map<String, AcquirerAidImpl> =
        Collections.unmodifiableMap(configuredApplicationIds.associate { aid ->
            aid.aid.aid to aid.also { it.setAcquirerTerminal(this) }
        })

    /**
     * Keeps only AIDs whose compatibility is FULL, mapping each key to its inner AidValue; for
     * example three configured AIDs with one PARTIAL give two supported entries.
     */
    override val supportedApplicationIds: Map<String, AidValue> by lazy(LazyThreadSafetyMode.NONE) {
        Collections.unmodifiableMap(this.configuredApplicationIds.values.filter {
            it.compatibility == ClientCompatibility.FULL
        }.associate { aid ->
            aid.aid.aid to aid.aid
        })
    }

    /**
     * Uses the same code 320 and subCode 1017 as configured, so callers tell the two failures
     * apart only by the message, which lists the known keys.
     */
    override fun supported(aid: String?): AidValue {
        return supportedOrNull(aid) ?: throw Failure2(
            code = 320,
            subCode = 1017,
            message = "!supported: $aid != ${supportedApplicationIds.keys}"
        ).asException()
    }

    override fun configured(aid: String?): AcquirerAidImpl {
        return configuredOrNull(aid) ?: throw Failure2(
            code = 320,
            subCode = 1017,
            message = "!configured: $aid != ${configuredApplicationIds.keys}"
        ).asException()
    }

    /**
     * " a0000000031010 " becomes "A0000000031010" before matching; a null id returns null without
     * throwing.
     */
    override fun supportedOrNull(aid: String?): AidValue? {
        if (aid == null) return null
        val trimmed = aid.trim().uppercase(Locale.ROOT)
        val value = supportedApplicationIds[trimmed]
        if (value == null) {
            // On a miss, the first supported value, in map order, whose extended gives a non-null
            // result wins, and that result is returned rather than the stored value.
            supportedApplicationIds.values.forEach {
                it.extended(trimmed)?.let { aid -> return aid }
            }
        }
        return value
    }

    /**
     * Unlike supportedOrNull, this searches every configured AID whatever its compatibility and
     * returns the AID object itself.
     */
    override fun configuredOrNull(aid: String?): AcquirerAidImpl? {
        if (aid == null) return null
        val trimmed = aid.trim().uppercase(Locale.ROOT)
        val value = configuredApplicationIds[trimmed]
        if (value == null) {
            configuredApplicationIds.values.forEach {
                // The fallback takes the first configured AID, in insertion order, whose aid
                // reports containing the normalised id.
                if (it.aid.contains(trimmed)) return it
            }
        }
        return value
    }

    /** Supported ids, configured ids with full client support. */
    override fun iterator(): Iterator<AidValue> = supportedApplicationIds.values.iterator()

    /**
     * Dispatches on the delegate of the type, and every branch casts its result unchecked to T, so
     * the caller's type must match what the branch builds.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? =
        when (type.delegate()) {
            // The alternate plain string is the short form, which leaves out the AID map and
            // policies.
            OutputTypes.STRING -> if (alternate) Outputs.toShortString(this) as T else summary as T
            OutputTypes.SHORT_STRING -> Outputs.toShortString(this) as T
            OutputTypes.JSON -> {
                if (alternate || type is LocalisedOutputType)
                    Outputs.formatJson(this, type as OutputType<String>, alternate) as T
                else
                    json as T
            }
            // Builds JSON localised to the requested type through this same method, then parses
            // the text into an object.
            OutputTypes.JSON_OBJECT ->
                parseJson(toOutput(OutputTypes.JSON.localise(type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV ->
                Outputs.csvOutput(this, type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE ->
                Outputs.outputAsBundle(this, type as OutputType<PersistableBundle>, alternate) as T
            else -> resolveOutput(type, this, alternate, index, logLevel, tag) as T
        }

    override val compatibility: ClientCompatibility by lazy(LazyThreadSafetyMode.NONE) {
        // FULL needs terminal and store ids, an acquirer terminal id from [VERSION_21] on,
        // and only FULL compatible configured AIDs; with those ids present, PARTIAL when any AID is supported.
        if (!this.terminalId.notAvailable() &&
            !acquirerStoreId.notAvailable() &&
            (protocol < VERSION_21 || !this.acquirerTerminalId.notAvailable())
        ) {
            // An empty configured map counts zero FULL against size zero, so it is FULL. With the
            // ids present, AIDs rated FULL, FULL and PARTIAL give 2 != 3, and since two are
            // supported the result is PARTIAL.
            if (this.configuredApplicationIds.values.count { it.compatibility == ClientCompatibility.FULL } == this.configuredApplicationIds.size) {
                return@lazy ClientCompatibility.FULL
            }
            if (supportedApplicationIds.isNotEmpty()) {
                return@lazy ClientCompatibility.PARTIAL
            }
        }
        ClientCompatibility.NONE
    }

    val summary by lazy(LazyThreadSafetyMode.NONE) { Outputs.toDebugString(this) }

    /**
     * Reading compatibility here forces its lazy computation on both terminals; loyalty and refund
     * policies are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AcquirerTerminalImpl) return false
        if (this === other) return true
        val sameParams = terminalId == other.terminalId &&
                acquirerTerminalId == other.acquirerTerminalId &&
                acquirerStoreId == other.acquirerStoreId &&
                processor == other.processor &&
                isDefault == other.isDefault &&
                compatibility == other.compatibility &&
                cancellationPolicy == other.cancellationPolicy
        if (!sameParams) return false // Configured AIDs are part of params, check for equality rather than identity.
        // Map values are compared pairwise in iteration order, so two terminals with the same AIDs
        // in a different order are not equal. Each pair is compared without its acquirer terminal,
        // since each AID holds a back reference to its own terminal.
        return (configuredApplicationIds.size == other.configuredApplicationIds.size) &&
                configuredApplicationIds.values.zip(other.configuredApplicationIds.values)
                    .all { (a, b) -> a.equals(b, includeAcquirerTerminal = false) }
    }

    /**
     * Uses only fields that equals also compares, so equal terminals always hash alike.
     */
    override fun hashCode() = Objects.hash(processor, terminalId, acquirerTerminalId)

    companion object Outputs {
        // Passes the ids only, plus whether compatibility is NONE as the final argument.
        fun toShortString(
            t: AcquirerTerminalImpl,
        ): String {
            return formatNamed(
                t,
                "AcquirerTerminal",
                arrayOf(
                    t.processor,
                    t.terminalId,
                    t.acquirerTerminalId,
                    t.acquirerStoreId
                ),
                t.compatibility == ClientCompatibility.NONE
            )
        }

        // isDefault becomes null through takeIf unless it is true; supported AIDs and all three
        // policies are added to the short form's fields.
        fun toDebugString(
            t: AcquirerTerminalImpl,
        ): String {
            return formatNamed(
                t,
                "AcquirerTerminal",
                arrayOf(
                    t.processor,
                    t.isDefault.takeIf { it },
                    t.terminalId,
                    t.acquirerTerminalId,
                    t.acquirerStoreId,
                    t.supportedApplicationIds,
                    t.loyaltyPolicy,
                    t.refundPolicy,
                    t.cancellationPolicy
                ),
                t.compatibility == ClientCompatibility.NONE
            )
        }

        // Field order here sets the order in every output; supported AIDs are appended with a
        // predicate that holds only when their count differs from the configured count, meaning
        // some AID is not FULL, and default only when it is true.
        internal fun <T> appendFields(
            statsBuilder: StatsBuilder<T>,
            t: AcquirerTerminalImpl,
            alternate: Boolean,
            index: Int? = null,
        ): StatsBuilder<T> {
            return statsBuilder
                .appendField("processor", t.processor)
                .appendField("terminalId", t.terminalId)
                .appendField("acquirerTerminalId", t.acquirerTerminalId)
                .appendField("acquirerStoreId", t.acquirerStoreId)
                .appendField("configuredApplicationIds", t.configuredApplicationIds)
                .append("supportedApplicationIds", t.supportedApplicationIds) { it.size != t.configuredApplicationIds.size }
                .appendField("loyaltyPolicy", t.loyaltyPolicy)
                .appendField("refundPolicy", t.refundPolicy)
                .appendField("cancellationPolicy", t.cancellationPolicy)
                .appendField("compatibility", t.compatibility)
                .appendField("derived", t.derived)
                .append("default", t.isDefault) { it }
        }

        internal fun formatJson(t: AcquirerTerminalImpl, type: OutputType<String>, alternate: Boolean): String {
            return appendFields(JsonOutput(type), t, alternate).build()
        }

        // Only the CSV builder receives the index.
        internal fun csvOutput(t: AcquirerTerminalImpl, type: OutputType<String>, alternate: Boolean, index: Int?): String {
            return appendFields(CsvOutput(type, index), t, alternate, index).build()
        }

        internal fun outputAsBundle(t: AcquirerTerminalImpl, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle {
            return appendFields(BundleOutput(type), t, alternate).build()
        }
    }
}
