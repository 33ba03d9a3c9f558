/*
 * Holds one readiness snapshot: the flags given at construction, `authenticated` and `ready`
 * derived from them once, and a creation time used for age and ordering. Every output request goes
 * through `toOutput`, which chooses by the delegate of the requested type. Plain STRING and
 * non-localised, non-alternate JSON reuse lazily cached text. CSV, bundle and other JSON output
 * come from one shared `ReadinessOutputs`, whose `appendTo` writes the same field list into each
 * builder, and JSON_OBJECT parses the JSON form.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Readiness
import io.renbeza.client.meta.util.formatNamed
import java.lang.System.currentTimeMillis
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.math.sign
import io.renbeza.client.delegate

/**
 * A snapshot of readiness information.
 */
internal class ReadinessInfo(
    authenticated: Boolean,
    override val configured: Boolean,
    override val terminal: ClientCompatibility,
    override val quarantined: Boolean,
    override val locked: Boolean,
    internal val descriptor: RemoteSdkMeta
) : Readiness, StatWriter {

    /** Authenticated only while not locked. */
    override val authenticated: Boolean = authenticated && !locked

    /**
     * Uses the derived `authenticated`, which is already false when locked. With
     * authenticated=true, configured=true, quarantined=false and locked=true, `authenticated`
     * becomes false and `ready` is false.
     */
    override val ready = !locked && authenticated && configured && !quarantined

    override val created: Long = currentTimeMillis()

    /**
     * Built once on first access, without synchronisation; `appendTo` writes it as the "created"
     * field.
     */
    internal val createdDate: Date by lazy(LazyThreadSafetyMode.NONE) { Date(created) }

    /**
     * Converts the elapsed milliseconds since `created` to `unit`, and `TimeUnit.convert`
     * truncates: 1999 ms in SECONDS gives 1.
     */
    override fun age(unit: TimeUnit): Long = unit.convert(currentTimeMillis() - created, MILLISECONDS)

    override fun equals(other: Any?): Boolean {
        if (other !is ReadinessInfo) {
            return false
        }
        if (this === other) {
            return true
        }
        // Every field in hashCode is compared here, so equal snapshots share a hash.
        return ready == other.ready && configured == other.configured && terminal == other.terminal && authenticated == other.authenticated &&
                quarantined == other.quarantined && locked == other.locked && descriptor == other.descriptor
    }

    /**
     * Leaves out `ready`, which is derived from flags that are in the list, so snapshots that are
     * equal under `equals` still hash alike.
     */
    override fun hashCode() = listOf(authenticated, configured, terminal, quarantined, locked, descriptor).hashCode()

    /** A snapshot of the readiness at [created]. */
    override fun immutable(): Boolean = true

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> =
        FORMATTER.appendTo(builder, this, alternate, index)

    /**
     * Orders only by creation time, as -1, 0 or 1: created at 1000 against 1500 gives -1.
     * Snapshots made in the same millisecond compare as 0.
     */
    override fun compareTo(other: Readiness) = (created - other.created).sign

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        val delegate = type.delegate()
        // Plain STRING returns the cached full text, while alternate STRING falls through to the
        // short form at the end.
        if (delegate == OutputTypes.STRING) {
            if (!alternate) {
                return readinessText as T
            }
        } else if (delegate != OutputTypes.SHORT_STRING) {
            return when (delegate) {
                // The cached JSON is reused only for a non-alternate, non-localised request;
                // otherwise the JSON is built again with the requested type.
                OutputTypes.JSON ->
                    if (!alternate && type !is LocalisedOutputType<*>) readinessJson as T
                    else FORMATTER.toJson(this, type as OutputType<String>, alternate) as T
                // Recurses with JSON, localised like the requested type, then parses that string
                // into an object.
                OutputTypes.JSON_OBJECT ->
                    parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
                OutputTypes.CSV -> FORMATTER.toCsv(this, type as OutputType<String>, alternate, index) as T
                OutputTypes.BUNDLE -> FORMATTER.toBundle(this, type as OutputType<PersistableBundle>, alternate) as T
                else -> resolveOutput(type, this, alternate, index, logLevel, tag)
            }
        }
        // the short form serves SHORT_STRING and the alternate STRING
        return FORMATTER.formatShort(this) as T
    }

    override fun toString(): String = readinessText

    internal val readinessText: String by lazy(LazyThreadSafetyMode.NONE) { FORMATTER.formatFull(this) }
    internal val readinessJson: String by lazy(LazyThreadSafetyMode.NONE) { FORMATTER.toJson(this, OutputTypes.JSON, false) }

    class ReadinessOutputs {

        fun formatShort(readiness: ReadinessInfo): String =
            formatNamed(readiness, "Readiness",
                        arrayOf(readiness.ready,
                                readiness.descriptor.app,
                                readiness.descriptor.targetApp),
                        !readiness.ready)

        /**
         * Passes null for `terminal` when it is FULL and null for `locked` when it is false. The
         * last argument is true when the snapshot is not ready.
         */
        fun formatFull(readiness: ReadinessInfo): String =
            formatNamed(readiness, "Readiness",
                        arrayOf(readiness.ready,
                                readiness.configured,
                                readiness.terminal.takeUnless { it == ClientCompatibility.FULL },
                                readiness.authenticated,
                                readiness.quarantined,
                                readiness.locked.takeIf { it },
                                readiness.descriptor.app,
                                readiness.descriptor.targetApp),
                        !readiness.ready)

        /**
         * The field order is fixed and shared by the CSV, JSON and bundle output. `alternate` is
         * passed only to the "created" and "targetApp" fields.
         */
        fun <T> appendTo(builder: OutputBuilder<T>, readiness: ReadinessInfo, alternate: Boolean, sequence: Int?): OutputBuilder<T> =
            builder
                .appendField("ready", readiness.ready)
                .appendField("authenticated", readiness.authenticated)
                .appendField("configured", readiness.configured)
                .appendField("terminal", readiness.terminal)
                .appendField("quarantined", readiness.quarantined)
                .appendField("locked", readiness.locked)
                .appendField("created", readiness.createdDate, alternate = alternate)
                .appendField("age", readiness.age(TimeUnit.MILLISECONDS))
                .appendField("app", readiness.descriptor.app)
                .appendField("targetApp", readiness.descriptor.targetApp, alternate = alternate)

        /**
         * The sequence reaches the CSV builder through its constructor.
         */
        internal fun toCsv(readiness: ReadinessInfo, format: OutputType<String>, alternate: Boolean, sequence: Int?): String =
            appendTo(CsvOutput(format, sequence), readiness, alternate, sequence).build()

        internal fun toJson(readiness: ReadinessInfo, format: OutputType<String>, alternate: Boolean): String =
            appendTo(JsonOutput(format), readiness, alternate, null).build()

        internal fun toBundle(readiness: ReadinessInfo, format: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle =
            appendTo(BundleOutput(format), readiness, alternate, null).build()
    }

    companion object {

        /**
         * Holds no state, so a single instance is shared by every snapshot.
         */
        private val FORMATTER = ReadinessOutputs()
    }

}
