package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Failures
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.describeWithArgs
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import io.renbeza.client.delegate

/**
 * Stats about [code] that occurred in a certain time frame.
 */
class CodeHistory internal constructor(

        /**
         * When this history item was created in ms since epoch.
         */
        val created: Long,

        /**
         * The result code.
         */
        internal val code: ResultCode

) : StatWriter {

    /**
     * Dummy object to synchronize on.
     */
    private val lock = Any()

    /**
     * Total count of recorded results and exceptions to this [code],
     * even if the recordings have been removed.
     */
    @Volatile
    var total = 0
        private set

    /**
     * When the [code] was last recorded in ms since epoch.
     */
    @Volatile
    var recorded = created
        private set

    /**
     * Contains time in millis since epoch of a recorded invocation, fewer than 32.
     */
    private val recordings = LinkedList<Long>()

    /**
     * Contains invocation history for each result code, where for null the key represents null,
     * e.g. for general faults.
     */
    private val detailedRecordings = LinkedHashMap<ResultCode?, LinkedList<Long>>(4)

    /**
     * Count of known [recordings] in time frame [created] => now().
     */
    val count get() = recordings.size

    override fun immutable() = false

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> {
        return writeStats(builder, this, alternate, index)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        return when (type.delegate()) {
            OutputTypes.STRING -> toText(this, alternate) as T
            OutputTypes.SHORT_STRING -> describe(this) as T
            OutputTypes.JSON -> toJson(this, type as OutputType<String>, alternate) as T
            // JSON_OBJECT is built by rendering JSON first and then parsing that text.
            OutputTypes.JSON_OBJECT -> parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV -> toText(this, type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE -> toBundle(this, type as OutputType<PersistableBundle>, alternate) as T
            else -> type.resolveOutput(this, alternate, index, logLevel, tag)
        }
    }

    /**
     * Equality and hashing depend only on code, so two histories for the same code match whatever
     * their counts or creation times.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CodeHistory) return false
        if (other === this) return true
        return code == other.code
    }

    override fun hashCode() = code.hashCode()

    override fun toString(): String {
        return HistoryOutput.describe(this)
    }

    /**
     * Add this recording first to [recordings], and drop the oldest while there are [max] or more,
     * or while they are older than four hours.
     */
    private fun addRecording(time: Long, recordings: LinkedList<Long>, max: Int = 32): LinkedList<Long> {
        // Newest first, so the list stays ordered newest to oldest and the trim loop below can
        // always remove from the tail.
        recordings.addFirst(time)
        val now = System.currentTimeMillis()
        // The cutoff is four hours in ms (4 * 60 * 60 * 1000 = 14,400,000), so any entry older
        // than this is dropped even when the list is below max.
        val then = now - 4 * 60 * 60 * 1000
        // Removal stops on an empty list because peekLast() is null and falls back to now, which
        // is never older than the cutoff. With max 32 the list holds at most 31 entries, and with
        // max 8 at most 7.
        while (recordings.size >= max || (recordings.peekLast() ?: now) < then) recordings.removeLast()
        return recordings
    }

    /**
     * Return a triple where:
     * 1. first part is null if no requests were recorded since [since] or else the last record,
     * 2. second part is timespan in ms between intervals within since, where max value denotes null or no recordings,
     * 3. third part is total number of recordings within since.
     */
    internal fun statsSince(since: Long = 30, unit: TimeUnit = TimeUnit.MINUTES): Triple<Long?, Long, Int> {
        var n = 0
        var d = 0L
        val now = System.currentTimeMillis()
        val last = now - TimeUnit.MILLISECONDS.convert(since, unit)
        // The value is read once, before the lock is taken, so the returned last time may be
        // slightly behind a recording made while the loop runs.
        val recorded = recorded
        var prev = now

        // Gather stats on history.
        synchronized(lock) {
            for (time in recordings) {
                // The gap is measured from now to the newest entry, then between neighbours. With
                // now = 1000 and entries 900 and 700, d = 100 + 200 = 300 and n = 2, so the
                // average is 150.
                d += prev - time
                prev = time
                // The first entry older than the window is still counted before the loop breaks,
                // so n can include one recording from outside the window.
                n++
                if (time < last) break
            }
        }

        // An n of 0 only happens when there are no recordings at all, and in that case
        // Long.MAX_VALUE is returned in place of an average.
        return Triple(recorded.takeIf { it >= last }, if (n == 0) Long.MAX_VALUE else d / n, n)
    }

    /**
     * Record the [detailedCode], or null for general faults, against the base [code] of this history.
     */
    internal fun record(detailedCode: ResultCode?) {
        val time = System.currentTimeMillis()
        synchronized(lock) {
            // Each detailed code keeps its own shorter list of at most 7 entries. A null key
            // collects general faults.
            addRecording(time, detailedRecordings.getOrPut(detailedCode) { LinkedList() }, 8)
            addRecording(time, recordings)
            recorded = time
            // total is never trimmed, so it counts every record() even after entries have been
            // dropped from the lists.
            total++
        }
    }

    companion object HistoryOutput {

        fun toText(stat: CodeHistory, alternate: Boolean): String {
            if (alternate) return describe(stat)
            return synchronized(stat.lock) {
                stat.describeWithArgs(stat.code, stat.created, stat.recorded, stat.recordings.size,
                        stat.total, stat.recordings, stat.detailedRecordings)
            }
        }

        fun toText(stat: CodeHistory, type: OutputType<String>, alternate: Boolean, index: Int?): String {
            val builder = CsvOutput(type, index)
            return writeStats(builder, stat, alternate, index).build()
        }

        fun toJson(stat: CodeHistory, type: OutputType<String>, alternate: Boolean): String {
            val builder = JsonOutput(type)
            return writeStats(builder, stat, alternate, null).build()
        }

        fun toBundle(stat: CodeHistory, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle {
            val builder = BundleOutput(type)
            return writeStats(builder, stat, alternate, null).build()
        }

        fun describe(stat: CodeHistory): String {
            return synchronized(stat.lock) { "${stat.code} = ${stat.count}/${stat.total} => ${stat.detailedRecordings}" }
        }

        private fun <T> writeStats(builder: OutputBuilder<T>, stat: CodeHistory, alternate: Boolean, index: Int?): OutputBuilder<T> {
            // The statsSince default unit is minutes, so 60 means the last hour.
            val lastHour = stat.statsSince(60)
            builder.appendField("code", stat.code)

            builder.append("codeName", StatusCodes.describe(stat.code.code, false)) {
                // The name is skipped when describing the code only gives back its own string
                // form.
                stat.code.isLocal && it != stat.code.toString() // avoid enum:0xff -> enum:0xff
            }

            builder.appendField("count", stat.count)
            builder.appendField("total", stat.total)
            builder.appendField("created", Date(stat.created), alternate = alternate)
            builder.appendField("recorded", Date(stat.recorded), alternate = alternate)
            builder.appendField("frequencyLastHour", lastHour.second)
            builder.appendField("countLastHour", lastHour.third)
            builder.appendField("recordings", synchronized(stat.lock) { stat.recordings.map { Date(it) } }, alternate = alternate)

            val details = synchronized(stat.lock) { stat.detailedRecordings.map { (detailedCode, times) ->
                val detailedBuilderX = builder.newBuilder()
                val detailedCode0 = stat.code.code
                val detailedCode1 = detailedCode?.code
                detailedBuilderX.appendField("detailedCode", detailedCode)

                if (detailedCode != null) {
                    detailedBuilderX.append("detailedCodeName", StatusCodes.describeDetailed(detailedCode0, detailedCode1)) {
                        detailedCode.isLocal && it != detailedCode.toString() // avoid enum:0xff -> enum:0xff
                    }
                }

                val timeList = times.mapTo(ArrayList(times.size)) { ServerTime.formatter.formatMillis(it) }
                detailedBuilderX.appendField("recordings", timeList, alternate = alternate)
            } }

            builder.appendField("detailedCodes", details, alternate = alternate)

            return builder
        }

    }

}
