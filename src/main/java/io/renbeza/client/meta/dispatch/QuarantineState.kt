/*
 * Tracks failures per result code and keeps one shared quarantine chain whose time and occurrence
 * count set a backoff of 1 to 30 minutes. recordFailure adds each failure to a per-code history,
 * may raise its severity by 200 when the code repeats quickly, and passes it to enforceQuarantine,
 * which links failures of severity 200 or more into the chain. findQuarantine, through
 * checkQuarantine, compares elapsed minutes with the backoff and either returns a synthetic
 * quarantine failure wrapping the last entry or clears the chain. The same state is rendered as
 * string, JSON, CSV or bundle output through the StatWriter methods.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.FailureException
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import io.renbeza.client.meta.logging.AppLogger
import io.renbeza.client.meta.logging2.LogEvent
import io.renbeza.client.meta.util.MutableOccurrence
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.describeWithArgs
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import io.renbeza.client.delegate
import io.renbeza.client.rootCause

/**
 * Records failures per result code and enforces a quarantine when failures repeat. The backoff
 * grows with 1 minute for every 2nd occurrence, up to 30 minutes.
 */
internal object QuarantineState : StatWriter {
    /**
     * Null unless the client log is an AppLogger with INFO enabled, so the error and warning
     * logging below also needs INFO enabled.
     */
    private val logger: AppLogger?
        get() = (client?.log as? AppLogger)?.takeIf { it.isEnabledAt(Log.INFO) }
    /**
     * Code of the synthetic failure built by findQuarantine; enforceQuarantine treats a last entry
     * with this code as already quarantined.
     */
    private const val QUARANTINE_TIME_FAILURE = 250
    private const val QUARANTINE_MINUTES_PER_OCCURRENCE = 2
    private const val QUARANTINE_MAX_MINUTES = 30

    /**
     * Set by every recordFailure call and never reset in this object, so it outlives a lifted
     * quarantine.
     */
    private var lastFailedAt: Long? = null
    /**
     * One history per result code; nothing in this object removes keys, and putIfAbsent keeps
     * concurrent recorders on the same instance.
     */
    private val quarantines = ConcurrentHashMap<ResultCode, CodeHistory>(16)
    /**
     * Holds the last quarantine entry with its time and count; its lock guards reading time and
     * count together.
     */
    private val entries = MutableOccurrence<QuarantineEntry>()

    private val client: ClientImpl?
        get() = ClientHolder.client

    /**
     * Whole minutes are count / 2 clamped to 1..30, then converted to unit: count 1 gives 1
     * minute, 5 gives 2, 70 gives 30, which is 1,800,000 in the default milliseconds.
     */
    private fun backoffDuration(
        count: Int,
        unit: TimeUnit = MILLISECONDS
    ): Long {
        val minutes =
            (count / QUARANTINE_MINUTES_PER_OCCURRENCE)  // 1 minute for every 2nd occurrence
                .coerceAtLeast(1) // at least 1m
                .coerceAtMost(QUARANTINE_MAX_MINUTES) // up to 30m

        return unit.convert(minutes.toLong(), MINUTES)
    }

    /**
     * Null when no entry is recorded; otherwise the entry time plus the backoff in milliseconds
     * for the current count, e.g. count 4 ends 2 minutes after it.
     */
    val quarantineEndTime: Long?
        get() = synchronized(entries.lock) {
            entries.getTimeMillis()?.let { since -> backoffDuration(entries.count) + since }
        }

    /**
     * Collects entries of this failure chain.
     */
    class QuarantineEntry(
        val failure: FailureImpl,
        var capabilities: ClientCapabilities?,
        var cause: QuarantineEntry? = null
    ) {
        /**
         * Prefers the deepest non-null capabilities in the cause chain: A(capsA) -> B(null) ->
         * C(capsC) yields capsC, and with C empty it falls back to capsA.
         */
        fun findCapabilities(): ClientCapabilities? {
            return cause?.findCapabilities() ?: capabilities
        }

        /**
         * Fills only empty capabilities along the whole chain and never overwrites a value already
         * set.
         */
        fun propagateCapabilities(capabilities: ClientCapabilities?) {
            if (this.capabilities == null && capabilities != null) {
                this.capabilities = capabilities
            }
            cause?.propagateCapabilities(capabilities)
        }

        /**
         * Entries are equal by failure alone, ignoring capabilities and cause.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is QuarantineEntry) return false
            if (other === this) return true

            return failure == other.failure
        }

        override fun hashCode(): Int {
            return failure.hashCode()
        }

        override fun toString(): String {
            return describeWithArgs(this, arrayOf(failure, findCapabilities()), true)
        }
    }

    fun codeHistory(code: ResultCode): CodeHistory? {
        return quarantines[code]
    }

    fun QuarantineEntry.asFailureException(): FailureException {
        return failure.asFailureException(null)
    }

    /**
     * Returns a quarantine failure entry if the last recorded failure is still within its backoff,
     * or null if not.
     */
    fun findQuarantine(detailedCode: Int): QuarantineEntry? {
        // Elapsed and backoff are both whole minutes, so with count 6 the quarantine holds while
        // elapsed is 0, 1 or 2.
        return checkQuarantine { elapsed, a, count ->
            val backoff = backoffDuration(count, MINUTES)
            if (elapsed < backoff) { // still quarantined
                val lastFailure = a?.failure
                val rootFailure = lastFailure.rootCause() as? FailureImpl
                val msg = buildString {
                    append("quarantined for ${backoff}m ($count)")
                    rootFailure?.message?.let {
                        append(" - last failure: $it")
                    }
                }

                // The new entry reports code 250 and keeps the caller's detailed code, falling
                // back to the root failure's detailed code.
                val code = createFailure(QUARANTINE_TIME_FAILURE)
                val detailed = createFailureFromCode(detailedCode)
                    ?: (rootFailure as? FailureImpl)?.codes?.detailedCode
                // At least 200, the threshold enforceQuarantine uses, whatever the last failure's
                // severity.
                val failure = FailureImpl(
                    code = code,
                    detailedCode = detailed,
                    origin = lastFailure?.origin ?: Tier.LOCAL,
                    severity = (lastFailure?.severity ?: 200).coerceAtLeast(200),
                    message = msg,
                    error = rootFailure?.asFailureException(),
                )

                val capabilities = a?.findCapabilities()
                    ?: client?.clientManager?.capabilities as? ClientCapabilities // fall back to the current client capabilities
                // The returned entry wraps the last entry as its cause but is not stored, so the
                // recorded count and time stay unchanged.
                QuarantineEntry(failure, capabilities, a)
            } else {
                null
            }
        }
    }

    /**
     * Applies [block] to the last entry with the elapsed minutes and occurrence count; a null result
     * lifts the quarantine.
     */
    fun checkQuarantine(block: (Long, QuarantineEntry?, Int) -> QuarantineEntry?): QuarantineEntry? {
        return synchronized(entries.lock) {
            // With no recorded time, block is not called and null is returned without clearing or
            // logging.
            val since = entries.getTimeMillis() ?: return null
            // A missing elapsed value counts as 0 minutes, which findQuarantine treats as still
            // within the backoff.
            val elapsed = entries.timeSinceOccurred(MINUTES) ?: 0L
            val entry = block(elapsed, entries.getValue(), entries.count)
            // A null result from block lifts the quarantine by clearing the entries, and the lift
            // is logged with the start time.
            if (entry == null) {
                entries.clear(true)
                val infoLogger = logger
                if (infoLogger != null && infoLogger.isEnabledAt(Log.INFO)) {
                    infoLogger.log(Log.INFO, "Quarantine enforced from %s lifted after %dm", ServerTime.formatter.formatMillis(since), elapsed)
                }
            }
            entry
        }
    }

    fun recordFailure(
        failure: FailureImpl,
        internal: Boolean,
        time: Long = System.currentTimeMillis(),
        capabilities: ClientCapabilities?
    ): CodeHistory {
        val codes = failure.codes
        val code = codes.code
        lastFailedAt = time
        // If another thread inserts first, putIfAbsent returns its history and the one built here
        // is dropped.
        val codeHistory = quarantines[code]
            ?: CodeHistory(time, code).let { quarantines.putIfAbsent(code, it) ?: it }
        codeHistory.record(codes.detailedCode)
        // Codes of non-local origin stop here except 430 and 999, so they are counted but never
        // bumped or quarantined by this call.
        if (!code.origin.local && code.code != 430 && code.code != 999) { // only local failures and codes 430 and 999
            return codeHistory
        }
        if (failure.severity < 200) {
            // Raises the severity when the code repeats too often within the range.
            val (rangeTimeMinutes, maxInterval, occurrences) = when (code.code) {
                10, 200 -> Triple(30L, 30000L, 1)
                120 -> Triple(30L, 20000L, 3)
                310, 315 -> Triple(15L, 10000L, 5)
                320, 330 -> Triple(5L, 10000L, 10)
                // Code 410 is only watched when internal is false and the root cause is non-local
                // with detailed code 65; otherwise the zero triple skips the check.
                410 -> {
                    val rootCause = failure.rootCause()
                    val origin = rootCause?.origin
                    if (!internal && rootCause != null && origin != null && !origin.local &&
                        rootCause.detailedCode == 65
                    ) {
                        Triple(10L, 20000L, 4)
                    } else {
                        Triple(0L, 0L, 0)
                    }
                }
                430 -> Triple(3L, 12000L, 5)
                999 -> Triple(5L, 10000L, 2)
                else -> Triple(0L, 0L, 0)
            }

            // Example for code 120: if statsSince over the last 30 minutes gives a third value
            // above 3 and a second value under 20000, a severity of 50 becomes 250 and the failure
            // is quarantined below.
            if (rangeTimeMinutes > 0) {
                val series = codeHistory.statsSince(rangeTimeMinutes, MINUTES)
                val bump = if (series.third > occurrences && series.second < maxInterval) 200 else 0
                failure.severity += bump
            }
        }

        // Called for every failure reaching this point; it does nothing below severity 200.
        enforceQuarantine(failure, capabilities)

        return codeHistory
    }

    /**
     * Quarantines the failure carried by the exception and returns the same exception; the cast
     * throws if that failure is not a FailureImpl.
     */
    fun quarantineException(
        exception: FailureException,
        capabilities: ClientCapabilities?
    ): FailureException {
        enforceQuarantine(exception.failure as FailureImpl, capabilities)
        return exception
    }

    /**
     * Makes sure quarantine is in place if the failure is severe enough.
     */
    fun enforceQuarantine(
        failure: FailureImpl,
        capabilities: ClientCapabilities?,
    ): FailureImpl {
        if (failure.severity >= 200) {
            val quarantine = QuarantineEntry(failure, capabilities)
            // The lambda gets cause and last from entries.update and returns whether a quarantine
            // already holds: last is a quarantine-time failure or local, or cause is non-local.
            // Otherwise cause is chained under last and capabilities are pushed down the chain.
            val enforcedAt = entries.update(quarantine) { cause, last ->
                val quarantined = last?.failure?.code == QUARANTINE_TIME_FAILURE ||
                    last?.failure?.origin?.local == true ||
                    cause?.failure?.origin?.local == false
                if (!quarantined) {
                    // Add this failure to the chain.
                    last?.cause = cause
                    last?.propagateCapabilities(cause?.findCapabilities() ?: capabilities)
                } else {
                    cause?.propagateCapabilities(capabilities)
                }

                quarantined
            }
            // A non-null result is the enforcement time; it is logged with the computed end time,
            // then the full state is logged as JSON.
            if (enforcedAt != null) {
                val errorLogger = logger
                if (errorLogger != null && errorLogger.isEnabledAt(Log.ERROR)) {
                    val startTime = ServerTime.formatter.formatMillis(enforcedAt)
                    val endTime = quarantineEndTime?.let { ServerTime.formatter.formatMillis(it) } ?: "?"
                    errorLogger.log(Log.ERROR, "Quarantine enforced within [%s, %s]", startTime, endTime)
                }

                // Log the state as JSON.
                val warnLogger = logger
                if (warnLogger != null && warnLogger.isEnabledAt(Log.WARN)) {
                    val json: Any? = toOutput(OutputTypes.JSON)
                    if (json is LogEvent) {
                        warnLogger.log(Log.WARN, json)
                    } else if (json != null) {
                        warnLogger.log(Log.WARN, json)
                    }
                }
            }
        }

        return failure
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T? {
        // Dispatches on the delegated type; types not listed here resolve themselves against this
        // object.
        return when (type.delegate()) {
            OutputTypes.STRING -> toStringOutput(alternate) as T
            OutputTypes.SHORT_STRING -> toShortString() as T
            OutputTypes.JSON -> toJsonOutput(type as OutputType<String>, alternate) as T
            // JSON_OBJECT renders the JSON text for the localised type and parses it.
            OutputTypes.JSON_OBJECT -> parseJson(
                toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)
            ) as T
            OutputTypes.CSV -> toCsvOutput(type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE -> toBundleOutput(type as OutputType<PersistableBundle>, alternate) as T
            else -> type.resolveOutput(this, alternate, index, logLevel, tag)
        }
    }

    override fun <T> addTo(
        builder: StatsBuilder<T>,
        alternate: Boolean,
        index: Int?
    ): StatsBuilder<T> {
        return builder.appendTo(this, alternate, index)
    }

    fun <T> OutputBuilder<T>.appendTo(
        stats: QuarantineState,
        alternate: Boolean,
        index: Int? = null
    ): OutputBuilder<T> {
        // Emits four fields: last record time, quarantine end, the current entry's failure and the
        // per-code histories.
        return append("recorded", lastFailedAt?.let { Date(it) }, alternate = alternate)
            .append("quarantinedUntil", stats.quarantineEndTime?.let { Date(it) }, false, alternate)
            .append("failure", entries.getValue()?.failure, false, alternate)
            .append("failures", quarantines, alternate = alternate)
    }

    fun QuarantineState.toShortString(): String {
        val recorded = lastFailedAt?.let { ServerTime.formatter.formatMillis(it) }
        val endTime = quarantineEndTime?.let { ServerTime.formatter.formatMillis(it) }
        // Example: with both times set the result is "recorded: end - [codes]", with only the end
        // "end - [codes]", and with neither just the code list.
        val prefix = when {
            recorded != null -> if (endTime == null) "$recorded - " else "$recorded: $endTime - "
            endTime != null -> "$endTime - "
            else -> ""
        }
        return prefix + quarantines.keys.toString()
    }

    fun QuarantineState.toStringOutput(alternate: Boolean): String {
        if (alternate) {
            return toShortString()
        }
        val endTime = quarantineEndTime
        val recorded = lastFailedAt?.let { ServerTime.formatter.formatMillis(it) }
        val until = endTime?.let { ServerTime.formatter.formatMillis(it) }
        // The last argument is true only while a quarantine end time exists.
        return describeWithArgs(
            this,
            arrayOf(recorded, until, entries.getValue(), quarantines),
            endTime != null
        )
    }

    fun QuarantineState.toJsonOutput(type: OutputType<String>, alternate: Boolean): String {
        return JsonOutput(type).appendTo(this, alternate).build()
    }

    fun QuarantineState.toCsvOutput(type: OutputType<String>, alternate: Boolean, index: Int?): String {
        return CsvOutput(type, index).appendTo(this, alternate, index).build()
    }

    fun QuarantineState.toBundleOutput(
        type: OutputType<PersistableBundle>,
        alternate: Boolean
    ): PersistableBundle {
        return BundleOutput(type).appendTo(this, alternate).build()
    }

    /**
     * Reports mutable because the recorded failures and entries change with calls.
     */
    override fun immutable() = false

    override fun toString(): String {
        return toStringOutput(false)
    }
}

/** The name the log offloader gives [QuarantineState]. */
internal typealias QuarantineTracker = QuarantineState
