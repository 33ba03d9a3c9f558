/*
 * Captures the timing and thread of one received callback when it is constructed, then renders
 * that data in several output formats. The constructor stamps the recorded time, derives the
 * elapsed time from created, and snapshots the current thread. toOutput chooses a renderer from
 * the delegated output type. Plain string forms come from text built once on first use. JSON, CSV
 * and bundle output all go through the single field sequence in formatAdd, each with its own
 * StatsBuilder.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.formatNamed
import java.util.Date
import kotlin.math.sign
import io.renbeza.client.delegate

/**
 * Statistics recorded for a received callback.
 */
class CallbackRecord(
    override val id: Int,
    override val created: Long,
    override val name: String,
    override val resumed: Boolean?,
    threadUnexpected: Boolean,
    disposed: Boolean,
    override val throwable: Throwable? = null
) : CallbackStat, StatWriter, Named {

    /**
     * The millis from [created] to [recorded].
     */
    override val time: Long

    /**
     * The time this stat was recorded.
     */
    override val recorded: Long

    /**
     * Re-evaluated on every read, so setting warned later also turns this on.
     */
    override val warn: Boolean get() = throwable != null || warned || thread.unexpected || disposed == true || thread.main

    /**
     * Besides feeding warn, formatDetailed appends "!" to the time when this is set.
     */
    var warned: Boolean = false

    /**
     * The thread that recorded this stat.
     */
    override val thread: CallbackStat.Thread = ThreadSnapshot(threadUnexpected)

    /**
     * Holds true or null and is never false, because a false constructor argument is stored as
     * null.
     */
    override val disposed: Boolean?

    init {
        recorded = System.currentTimeMillis()
        // Example: created 1000 and recorded 1250 give a time of 250.
        time = recorded - created
        this.disposed = if (disposed) true else null
    }

    /**
     * Equality ignores name, resumed, throwable and disposed.
     */
    override fun equals(other: Any?): Boolean = if (other !is CallbackRecord) false else if (other === this) true else
        id == other.id && thread == other.thread && created == other.created && recorded == other.recorded && time == other.time
    /**
     * Consistent with equals, since equal records always share an id.
     */
    override fun hashCode(): Int = id

    /** A record does not change once written, except for its [warned] flag. */
    override fun immutable(): Boolean = true

    /**
     * Orders by creation time only. Taking sign of the Long difference avoids Int overflow: 5000
     * minus 2000 gives 1.
     */
    override fun compareTo(other: CallbackStat): Int = (created - other.created).sign

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> = formatAdd(builder, this, alternate, index)
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        // Matching on the delegated type lets wrapped types pick the base branch, while the
        // original type still reaches the formatters.
        val adapted = type.delegate()
        return when {
            // With alternate set this gives the short form; otherwise it gives the cached detailed
            // text.
            adapted == OutputTypes.STRING -> (if (alternate) formatShort(this) else shortText) as T?
            adapted == OutputTypes.SHORT_STRING -> formatShort(this) as T?
            adapted == OutputTypes.JSON -> if (alternate || type is LocalisedOutputType<*>) formatAs(this, type as OutputType<String>, alternate) as T? else jsonText as T?
            adapted == OutputTypes.JSON_OBJECT -> parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T?
            adapted == OutputTypes.CSV -> toCsv(this, type as OutputType<String>, alternate, index) as T?
            adapted == OutputTypes.BUNDLE -> toBundle(this, type as OutputType<PersistableBundle>, alternate) as T?
            else -> resolveOutput(type, this, alternate, index, logLevel, tag)
        }
    }

    /**
     * With PUBLICATION, concurrent first reads may each build the text, but only one value is
     * kept.
     */
    private val shortText: String by lazy(LazyThreadSafetyMode.PUBLICATION) { formatDetailed(this) }
    override fun toString(): String = shortText

    private val jsonText: String by lazy(LazyThreadSafetyMode.PUBLICATION) { formatAs(this, OutputTypes.JSON, false) }

    /**
     * Helper class that holds a thread's information that triggered a callback.
     */
    class ThreadSnapshot(override val unexpected: Boolean) : CallbackStat.Thread {
        override val id: Long
        override val name: String
        override val main: Boolean
        init {
            val thread = Thread.currentThread()
            id = thread.id
            name = thread.name
            // A snapshot counts as main when its thread id equals that of the main Looper's
            // thread.
            main = id == android.os.Looper.getMainLooper().thread.id
        }
        /**
         * main is left out because it follows from id.
         */
        override fun equals(other: Any?): Boolean = if (other !is ThreadSnapshot) false else if (other === this) true else
            id == other.id && name == other.name && unexpected == other.unexpected
        override fun hashCode(): Int = id.hashCode()
        override fun toString(): String {
            val string = "$id=$name"
            // The "!" flags an unexpected or main thread, as in "7=worker" versus "1=main!".
            return if (unexpected || main) "$string!" else string
        }
    }

    companion object StatFormatter {

        fun toBundle(stat: CallbackRecord, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle =
            formatAdd(BundleOutput(type), stat, alternate).build()

        fun formatAs(stat: CallbackRecord, type: OutputType<String>, alternate: Boolean): String =
            formatAdd(JsonOutput(type), stat, alternate).build()

        fun toCsv(stat: CallbackRecord, type: OutputType<String>, alternate: Boolean, index: Int?): String =
            formatAdd(CsvOutput(type, index), stat, alternate, index).build()

        /**
         * Bundle, JSON and CSV output share this field order. The predicate on callbackIdName
         * drops the name when the lookup yields only the id's digits.
         */
        fun <T> formatAdd(builder: StatsBuilder<T>, c: CallbackRecord, alternate: Boolean, index: Int? = null): StatsBuilder<T> {
            return builder
                .appendField("name", c.name)
                .appendField("callbackId", c.id)
                .append("callbackIdName", CallbackNameLookup.nameOf(c.id)) { it != c.id.toString() }
                .appendField("resumed", c.resumed, true)
                .appendField("created", Date(c.created), alternate = alternate)
                .appendField("recorded", Date(c.recorded), alternate = alternate)
                .appendField("disposed", c.disposed, false)
                .appendField("time", c.time)
                .appendField("thread", c.thread)
                .appendField("throwable", c.throwable, false, alternate)
                .appendField("warn", c.warn)
        }

        /**
         * Formats [c] as a short string.
         */
        fun formatShort(c: CallbackRecord): String = "${if (c.warn) c.name + "!" else c.name}:${c.id}=[${c.created}-${c.recorded}]=${c.time}ms"

        /**
         * Formats [c] as a detailed string.
         */
        fun formatDetailed(c: CallbackRecord): String {
            val formatter = ServerTime.formatter
            // Uses the qualified callback name and formats both timestamps with the server time
            // formatter.
            return formatNamed(c, if (c.warn) c.name + "!" else c.name, arrayOf(CallbackNameLookup.nameOf(c.id, true), if (c.warned) "${c.time}!" else c.time, formatter.formatMillis(c.created), formatter.formatMillis(c.recorded), c.thread, c.throwable), c.warn)
        }

    }

}
