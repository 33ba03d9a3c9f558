/*
 * Holds the result of one processed request: its ids, processor, retries, state, failure, timing
 * and the wait, execution and response callback stats. The shared RequestFormatter turns a record
 * into text, JSON, CSV or a PersistableBundle, and toOutput picks among these by the delegated
 * output type. The only mutable state is the volatile cancellableCheck. The cancellable property
 * reads it and clears it once it stops accepting, and immutable and the formatted output both
 * depend on that property.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Processed
import io.renbeza.client.RequestState
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.CallbackStats
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.getRequestIdString
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.formatNamed
import java.util.Date
import java.util.Objects
import kotlin.LazyThreadSafetyMode.NONE
import unnamed.ProcessedIds
import io.renbeza.client.delegate

class RequestRecord<A : Action<*>> internal constructor(
    internal val requestKey: Envelope,
    override val transactionRequestId: String?,
    override val processor: PaymentProcessor?,
    override val requestCode: Long?,
    val retries: Int?,
    override val completed: Long,
    override val duration: Long?,
    override val state: RequestState,
    override val failure: FailureImpl?,
    internal val actionStats: ActionStats,
    waitStats: CallbackStatsImpl,
    execStats: CallbackStatsImpl,
    respStats: CallbackStatsImpl,
    @Volatile var cancellableCheck: TimedFilter?
) : Processed, StatWriter, Named, MetadataProvider {

    /**
     * Each stats field stores the result of snapshot() on the live object passed in, and the
     * constructor keeps no reference to the passed-in objects themselves.
     */
    override val waitStats: CallbackStats = waitStats.snapshot()

    override val execStats: CallbackStats = execStats.snapshot()

    override val respStats: CallbackStats = respStats.snapshot()

    override val requestId: String = requestKey.name

    /**
     * requestId comes from the envelope's name and name from getRequestIdString, so the two values
     * need not match.
     */
    override val name: String = requestKey.getRequestIdString()

    override val action: Class<out Action<*>>
        get() = actionStats.actionClass

    internal val failureSummary: StatusCode?
        get() = failure?.codes

    override val cancellable: Boolean
        get() {
            // The volatile field is read once into a local, so a concurrent clear between the null
            // check and the call cannot cause a null dereference. Once the filter rejects at the
            // current time, the field is cleared, and every later read returns false without
            // asking the filter again.
            val copy = cancellableCheck
            if (copy != null) {
                val result = copy.accepts(this, System.currentTimeMillis())
                if (!result) cancellableCheck = null
                return result
            }
            return false
        }

    /**
     * This is the time from the envelope's creation to completion. For example, created at 1000
     * and completed at 1250 gives 250. It is null when the envelope has no creation time.
     */
    override val durationTotal: Long?
        get() = requestKey.created?.let { completed - it.toLong() }

    override fun cancellable(): String = ProcessedIds.getCancellableId(this)

    /**
     * Only id, request code, state, completion time and action class decide equality. Failure,
     * retries, durations and stats are ignored, and hashCode hashes the same five values, so equal
     * records hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RequestRecord<*>) return false
        if (other === this) return true
        return requestId == other.requestId
                && requestCode == other.requestCode
                && state == other.state
                && completed == other.completed
                && actionStats.actionClass == other.actionStats.actionClass
    }

    override fun hashCode(): Int = Objects.hash(completed, requestCode, requestId, state, actionStats.actionClass)

    /**
     * The type is first passed through delegate(), and the result is matched against the known
     * formats. JSON_OBJECT is built by rendering JSON through a recursive call with the localised
     * type and parsing that string. Any other type goes to resolveOutput.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        val delegated = type.delegate()
        return if (delegated == OutputTypes.STRING) {
            FORMATTER.toText(this, alternate) as T
        } else if (delegated == OutputTypes.SHORT_STRING) {
            FORMATTER.describe(this) as T
        } else if (delegated == OutputTypes.JSON) {
            FORMATTER.toJsonString(this, type as OutputType<String>, alternate) as T
        } else if (delegated == OutputTypes.JSON_OBJECT) {
            parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
        } else if (delegated == OutputTypes.CSV) {
            FORMATTER.toCsv(this, type as OutputType<String>, alternate, index) as T?
        } else if (delegated == OutputTypes.BUNDLE) {
            FORMATTER.toBundle(this, type as OutputType<PersistableBundle>, alternate) as T?
        } else {
            resolveOutput(type, this, alternate, index, logLevel, tag)
        }
    }

    /**
     * This shares appendStats with the JSON, CSV and bundle outputs, so every structured output
     * lists the same fields in the same order.
     */
    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> = FORMATTER.appendStats(builder, this, alternate, index)

    override fun getMetadata(scope: LogScope, tag: LogTag): Map<String, Any?> = fields

    /**
     * The map is built on first use without locking and then kept, so durationTotal and the other
     * values are taken as they stand at that first read. The cancellable flag is not included.
     */
    val fields: Map<String, Any?> by lazy(NONE) {
        mapOf(
                "request-id" to requestKey,
                "request-id-transaction" to transactionRequestId,
                "request-processor" to processor,
                "request-retries" to retries,
                "request-type" to requestKey.messageId,
                "request-state" to state,
                "request-failure" to failureSummary,
                "request-duration" to duration,
                "request-total" to durationTotal)
    }

    fun findFailure(): FailureImpl? = failure
    fun retriesOrZero(): Int = retries ?: 0

    /**
     * Wraps the completion time, in epoch milliseconds, as a Date, which appendStats writes under
     * the key completed.
     */
    val createdDate: Date by lazy(NONE) { Date(completed) }

    override fun toString(): String = FORMATTER.toText(this, false)

    /**
     * Each call re-runs the cancellation check, so it may clear cancellableCheck. Once that check
     * fails, the record reports itself immutable from then on.
     */
    override fun immutable(): Boolean = !cancellable

    class RequestFormatter {

        fun toBundle(processed: RequestRecord<*>, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle = appendStats(BundleOutput(type), processed, alternate, null).build() as PersistableBundle

        fun toJsonString(processed: RequestRecord<*>, type: OutputType<String>, alternate: Boolean): String = appendStats(JsonOutput(type), processed, alternate, null).build() as String

        fun toCsv(processed: RequestRecord<*>, type: OutputType<String>, alternate: Boolean, index: Int?): String = appendStats(CsvOutput(type, index), processed, alternate, index).build() as String

        fun describe(processed: RequestRecord<*>): String = "${processed.requestId}:${processed.state}"

        fun toText(processed: RequestRecord<*>, alternate: Boolean): String {
            // The alternate form is just id and state joined by a colon, for example r1:FAILED.
            if (alternate) return describe(processed)
            // The transaction id is passed only when it differs from requestId, otherwise null.
            // The last argument is true for a final state other than SUCCEEDED, or whenever a
            // failure summary exists.
            return formatNamed(processed, "Processed", arrayOf<Any?>(processed.actionStats, processed.requestCode, processed.requestId, if (processed.transactionRequestId != processed.requestId) processed.transactionRequestId else null, processed.retries, processed.state, processed.failureSummary, processed.duration, processed.waitStats, processed.execStats), processed.state.final && processed.state != RequestState.SUCCEEDED || processed.failureSummary != null)
        }

        /**
         * Each stats field carries one of the include predicates below, which holds only when its
         * count is above zero. cancellable is passed as true or null, never false, under ifNull =
         * false.
         */
        fun <T> appendStats(builder: OutputBuilder<T>, processed: RequestRecord<*>, alternate: Boolean, index: Int?): OutputBuilder<T> {
            return builder
                    .appendField("requestId", processed.requestId)
                    .appendField("transactionRequestId", processed.transactionRequestId, ifNull = false)
                    .appendField("processor", processed.processor, ifNull = false)
                    .appendField("retries", processed.retries, ifNull = false)
                    .appendField("requestCode", processed.requestCode, ifNull = false)
                    .appendField("completed", processed.createdDate, alternate = alternate)
                    .appendField("duration", processed.duration)
                    .appendField("durationTotal", processed.durationTotal, ifNull = false)
                    .appendField("actionStats", processed.actionStats, alternate = alternate)
                    .field("waitStats", processed.waitStats, alternate = alternate, include = WaitStatsPresent)
                    .field("execStats", processed.execStats, alternate = alternate, include = ExecStatsPresent)
                    .field("respStats", processed.respStats, alternate = alternate, include = RespStatsPresent)
                    .appendField("state", processed.state)
                    .appendField("action", processed.actionStats.actionClass)
                    .appendField("cancellable", if (processed.cancellable) true else null, ifNull = false)
                    .appendField("failure", processed.failure, ifNull = false, alternate = alternate)
        }

        /**
         * All three predicates test the same condition, a count above zero, as separate objects,
         * one per stats field.
         */
        object WaitStatsPresent: Function1<CallbackStats, Boolean> { override fun invoke(it: CallbackStats) = it.count > 0 }

        object ExecStatsPresent: Function1<CallbackStats, Boolean> { override fun invoke(it: CallbackStats) = it.count > 0 }

        object RespStatsPresent: Function1<CallbackStats, Boolean> { override fun invoke(it: CallbackStats) = it.count > 0 }

    }

    companion object {

        /**
         * One formatter instance is shared by every record, and it holds no fields of its own.
         */
        val FORMATTER = RequestFormatter()

    }

}
