/*
 * Collects timing statistics for one named kind of callback. addRecord folds each CallbackRecord
 * into a count, min, max, sum, average and warning count, and notes the ids of the threads
 * involved. The records themselves are kept only when a request envelope was given. freeze sets a
 * one-way flag that stops further records except failure callbacks and lets text, JSON and
 * metadata be cached. snapshot copies the current values into a new frozen instance. All text,
 * JSON, CSV and bundle output goes through one shared formatter, whose appendStats writes the
 * fields into an OutputBuilder.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.CallbackStats
import io.renbeza.client.meta.logging.AppLogger
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.getRequestIdString
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.formatNamed
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.LazyThreadSafetyMode

class CallbackStatsImpl internal constructor(override val name: String, override val limit: Long, internal val requestKey: Envelope? = null, private val logger: AppLogger? = null) : CallbackStats, StatWriter, Named, MetadataProvider {

    /**
     * Falls back to the literal "N/A" when no request envelope was given.
     */
    override val requestId: String = requestKey?.getRequestIdString() ?: "N/A"
    override var count: Int = 0
        private set
    /**
     * min, max, sum and avg start at -1 as "no data yet". addRecord overwrites all of them on the
     * first record because it takes the count == 1 branch.
     */
    override var min: Long = -1L
        private set
    override var max: Long = -1L
        private set
    override var sum: Long = -1L
        private set
    override var avg: Double = -1.0
        private set
    override var warn: Int = 0
        private set

    /**
     * Per-record history exists only for request-scoped stats. Without it, get returns an empty
     * list and iterator returns an empty iterator.
     */
    private val callbacks = if (requestKey == null) null else ConcurrentLinkedDeque<CallbackRecord>()
    private val threadSet = ConcurrentSkipListSet<Long>()
    /**
     * The read-only view wraps the live set, so thread ids added later still show through it.
     */
    override val threads: Set<Long> = Collections.unmodifiableSet(threadSet)

    private var isFrozen: Boolean = false

    private var cachedMap: Map<String, Any?>? = null

    /**
     * Only used once frozen, so the cached text matches the final values.
     */
    private val defaultText: String by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { formatter.formatLogLine(this) }
    /**
     * Serves only plain, non-localised JSON of frozen stats. PUBLICATION mode may compute the text
     * more than once under a race, but every caller sees a single published value.
     */
    private val jsonText: String by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { formatter.toJsonText(this, OutputTypes.JSON, false) }

    override fun get(callbackId: Int): List<CallbackStat> {
        // An id outside CallbackIds fails, even for stats that keep no records.
        if (!CallbackIds.contains(callbackId)) throw FailureImpl(code = 320, detailedCode = 1160, message = "no such callback: $callbackId").asFailureException()
        return callbacks?.filter { it.id == callbackId } ?: emptyList()
    }

    override fun immutable(): Boolean = isFrozen

    /**
     * Unfrozen stats are formatted again on every call, because their values can still change.
     */
    override fun toString(): String = if (isFrozen) defaultText else formatter.formatLogLine(this)
    override fun iterator(): Iterator<CallbackRecord> = callbacks?.iterator() ?: Collections.emptyIterator()

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T {
        return when (type.delegate()) {
            OutputTypes.STRING -> if (alternate) formatter.formatSummary(this) else toString()
            OutputTypes.SHORT_STRING -> formatter.formatSummary(this)
            // The cached jsonText is used only when the output is not alternate, the stats are
            // frozen and the type carries no locale. Every other case builds the JSON fresh.
            OutputTypes.JSON -> if (!alternate && isFrozen && type !is LocalisedOutputType<*>) jsonText else formatter.toJsonText(this, type as OutputType<String>, alternate)
            // Builds the JSON text for the same locale first, then parses it into an object.
            OutputTypes.JSON_OBJECT -> parseJson(this.toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag))
            OutputTypes.CSV -> formatter.toStringOutput(this, type as OutputType<String>, alternate, index)
            OutputTypes.BUNDLE -> formatter.toBundle(this, type as OutputType<PersistableBundle>, alternate)
            else -> resolveOutput(type, this, alternate, index, logLevel, tag)
        } as T
    }

    override fun getMetadata(scope: LogScope, tag: LogTag): Map<String, Any?> {
        val last = cachedMap
        if (last != null && isFrozen) return last
        val name = name
        // The keys embed the stats name. For example, the name "tap" gives "callback-tap-count",
        // "callback-tap-min" and so on.
        val current = mapOf(
                "callback-$name-count" to count,
                "callback-$name-min" to min,
                "callback-$name-avg" to avg,
                "callback-$name-max" to max,
                "callback-$name-sum" to sum,
                "callback-$name-limit" to limit,
                "callback-$name-warn" to warn,
                "callback-$name-threads" to threads,
                "callback-$name-request-id" to requestKey)
        if (isFrozen) cachedMap = current
        return current
    }

    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> {
        return formatter.appendStats(builder, this, alternate, index)
    }

    /**
     * Synchronized, so that the read-modify-write of the aggregates cannot interleave with another
     * addRecord or with copyStatsTo.
     */
    @Synchronized
    fun addRecord(item: CallbackRecord): CallbackRecord {
        // once frozen, only callback 110 is still recorded
        if (isFrozen && item.id != CallbackIds.CALLBACK_ON_FAILURE) return item

        // A non-null deque keeps every accepted record, in the order it arrived.
        callbacks?.add(item)
        threadSet.add((item.thread.id))
        val count = count + 1
        val duration = item.time
        this.count = count
        // Worked example: durations 5 then 9 give count 2, sum 14, min 5, max 9 and avg 7.0. avg
        // is computed from the sum that was just updated.
        this.sum = if (count == 1) duration else sum + duration
        this.min = if (count == 1) duration else java.lang.Long.min(min, duration)
        this.max = if (count == 1) duration else java.lang.Long.max(max, duration)
        this.avg = sum.toDouble() / count

        // The comparison is strict. With a limit of 100, a duration of 100 does not count as
        // exceeded.
        val exceeded = duration > this.limit
        // Only a limit overrun marks the record itself as warned. A throwable or an unexpected
        // thread raises the warn count alone.
        if (exceeded) item.warned = true
        if (exceeded || item.throwable != null || item.thread.unexpected) {
            warn++
            if (logger?.isEnabledAt(Log.WARN) == true) {
                logger.log(Log.WARN, "POS callback %s took %dms on '%s': %s -> %s", name, duration, item.thread.name, item, this)
            }
        }

        return item
    }

    /** A frozen copy of these stats as they are now; later records here do not change it. */
    fun snapshot(): CallbackStats =
        CallbackStatsImpl(name, limit, requestKey).also { copy -> if (callbacks == null) copyStatsTo(copy) else iterator().forEach { copy.addRecord(it) } }.freeze()

    /**
     * Synchronized on the source, so the copied fields form one consistent set even while
     * addRecord runs.
     */
    @Synchronized
    private fun copyStatsTo(copy: CallbackStatsImpl) {
        copy.count = count
        copy.min = min
        copy.max = max
        copy.sum = sum
        copy.avg = avg
        copy.warn = warn
        copy.threadSet.addAll(threadSet)
    }

    /**
     * Nothing here turns the flag off again. It returns this so that snapshot can chain it.
     */
    fun freeze(): CallbackStats {
        isFrozen = true
        return this
    }

    private class CallbackStatsFormatter {

        fun toBundle(stats: CallbackStatsImpl, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle {
            return appendStats(BundleOutput(type), stats, alternate, null).build()
        }

        fun formatSummary(stats: CallbackStatsImpl): String {
            val count = stats.count
            // Worked example: with request key K and name "tap", unfrozen, warn 1 of 2 records
            // with durations 5 and 9, the result is "K:tap*=1/2:5<=7.0<=9<=14". The trailing star
            // marks unfrozen stats.
            val msg = StringBuilder().append(stats.requestKey?.let { "$it:" } ?: "").append(if (stats.isFrozen) stats.name else "${stats.name}*")
            msg.append("=")
            msg.append(if (count == 0) "${count}" else "${stats.warn}/${count}")
            if (count > 0) msg.append(":${stats.min}<=${stats.avg}<=${stats.max}<=${stats.sum}")
            return msg.toString()
        }

        fun formatLogLine(stats: CallbackStatsImpl): String {
            val count = stats.count
            // With no records, only the bare 0 is shown and the min/avg/max/sum part is passed as
            // null.
            val count2: Any = if (count == 0) count else "${stats.warn}/${count}"
            val minMaxSum = if (count == 0) null else "${stats.min}<=${stats.avg}<=${stats.max}<=${stats.sum}"
            // The final argument is true whenever at least one warning was counted.
            return formatNamed(stats, if (stats.isFrozen) stats.name else "${stats.name}*", arrayOf<Any?>(stats.requestKey, count2, minMaxSum, stats.limit, stats.threads, stats.callbacks),
                    stats.warn > 0)
        }

        fun toJsonText(stats: CallbackStatsImpl, type: OutputType<String>, alternate: Boolean): String {
            return appendStats(JsonOutput(type), stats, alternate, null).build()
        }

        fun toStringOutput(stats: CallbackStatsImpl, type: OutputType<String>, alternate: Boolean, index: Int?): String {
            return appendStats(CsvOutput(type, index), stats, alternate, index).build()
        }

        /**
         * The fields are written in a fixed order. "main" is added only when the main dispatcher
         * thread id is among the recorded threads, and "final" only when the stats are frozen.
         */
        fun <T> appendStats(builder: OutputBuilder<T>, stats: CallbackStatsImpl, alternate: Boolean, index: Int?): OutputBuilder<T> {
            return builder
                    .append("name", stats.name)
                    .append("count", stats.count)
                    .append("min", stats.min)
                    .append("max", stats.max)
                    .append("avg", stats.avg)
                    .append("sum", stats.sum)
                    .append("warn", stats.warn)
                    .append("limit", stats.limit)
                    .append("threads", stats.threads, alternate = alternate)
                    .append("main", MainDispatcher.mainThreadId) { id -> stats.threads.contains(id) }
                    .append("requestId", stats.requestKey, false)
                    .append("callbacks", stats.callbacks, false, alternate)
                    .append("final", stats.isFrozen) { it }
        }

    }

    companion object {

        private val formatter = CallbackStatsFormatter()

    }

}
