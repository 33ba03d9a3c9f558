/*
 * Models one transaction as a read-only record and renders it as display strings, JSON, a JSON
 * object, CSV or a PersistableBundle. Each structured format goes through the shared Formatter,
 * whose describeInto writes the same ordered field list into whichever OutputBuilder the format
 * needs. The date object, display string and default JSON are built on first use and cached.
 * toOutput reuses the cached JSON only when the request matches how it was built and posData is
 * absent.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.Entity
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.ErrorInfo
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.util.formatNamed
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.PUBLICATION
import kotlin.math.sign
import io.renbeza.client.delegate

/**
 * [Transaction] implementation holding all fields of a single transaction.
 * It is immutable as long as it carries no [posData]; string and JSON outputs are cached lazily.
 */
internal class TransactionRecord(
    val integratorId: String?,
    override val entity: Entity,
    override val acquirer: DefaultAcquirer?,
    override val requestId: String?,
    override val posReferenceNumber: String?,
    override val terminalId: String?,
    override val batchNumber: String,
    override val batchType: BatchType?,
    override val auditNumber: String,
    override val storeId: Long,
    override val store: DefaultStore?,
    override val aid: AidValue,
    override val partialPan: String?,
    override val par: String?,
    override val date: Long,
    override val cardToken: CardTokenImpl?,
    override val cardStored: Boolean?,
    override val loyaltyToken: LoyaltyTokenImpl?,
    override val receiptToken: ReceiptTokenImpl?,
    override val scheme: Scheme?,
    override val type: TransactionType,
    override val state: TransactionState,
    override val amount: Amount,
    override val surcharge: Long?,
    override val tip: TipImpl?,
    override val cvm: TransactionCvm,
    override val receipt: ReceiptImpl?,
    override val posData: PersistableBundle?,
    val diagnosticMessage: ErrorInfo?
) : Transaction, StatWriter {

    /** Tier of [entity]. */
    override val origin: Tier = entity.tier

    /** Same bundle as [posData]. */
    override val appData: PersistableBundle? = posData

    /**
     * PUBLICATION mode lets racing threads each build a Date, and the first stored value is kept;
     * every candidate is built from the same date value.
     */
    private val lazyDate: Lazy<Date> = lazy(PUBLICATION) { Date(date) }
    /**
     * describeInto reads this, so repeated serialisation of one record allocates a single Date.
     */
    val dateValue: Date get() = lazyDate.value

    /**
     * Null whenever acquirer is null, so callers cannot tell "no acquirer" from "acquirer without
     * processor".
     */
    override val processor: PaymentProcessor? get() = acquirer?.processor
    /**
     * Used by describeInto as the fallback store entry when store is null.
     */
    override val acquirerStoreId: String? get() = acquirer?.acquirerStoreId

    /** The receipt and loyalty card are identified by their tokens. */
    override val receiptId: ReceiptTokenImpl? get() = receiptToken
    override val loyaltyId: LoyaltyTokenImpl? get() = loyaltyToken

    /** The time since [date], in [unit]. */
    override fun age(unit: TimeUnit): Long = unit.convert(System.currentTimeMillis() - date, TimeUnit.MILLISECONDS)

    /**
     * The display string lists only val fields and leaves out posData, so caching it holds even
     * when the record is mutable.
     */
    private val lazyDisplayString: Lazy<String> = lazy(PUBLICATION) { FORMATTER.fieldsString(this) }
    /**
     * Also backs toString, so logging a record formats it only once.
     */
    val displayString: String get() = lazyDisplayString.value

    /**
     * Built with plain OutputTypes.JSON and alternate = false, and it includes posData, so
     * toOutput may return it only for exactly that request on an immutable record.
     */
    private val lazyJson: Lazy<String> = lazy(PUBLICATION) { FORMATTER.toJson(this, OutputTypes.JSON, false) }
    val json: String get() = lazyJson.value

    /**
     * Compares identity and content fields but leaves out store, receipt, cvm, auditNumber,
     * posData and diagnosticMessage, so records differing only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        // A Transaction of any other class is never equal, even with identical values.
        if (other !is TransactionRecord) return false
        return when {
            this === other -> true
            else -> entity == other.entity &&
                    integratorId == other.integratorId &&
                    acquirer == other.acquirer &&
                    posReferenceNumber == other.posReferenceNumber &&
                    cardStored == other.cardStored &&
                    cardToken == other.cardToken &&
                    requestId == other.requestId &&
                    batchNumber == other.batchNumber &&
                    batchType == other.batchType &&
                    terminalId == other.terminalId &&
                    storeId == other.storeId &&
                    aid == other.aid &&
                    partialPan == other.partialPan &&
                    par == other.par &&
                    date == other.date &&
                    loyaltyToken == other.loyaltyToken &&
                    receiptToken == other.receiptToken &&
                    scheme == other.scheme &&
                    type == other.type &&
                    amount == other.amount &&
                    surcharge == other.surcharge &&
                    tip == other.tip &&
                    state == other.state
        }
    }

    /**
     * Hashes only requestId, aid, amount and state, all of which equals compares, so equal records
     * always share a hash code.
     */
    override fun hashCode(): Int =
        java.util.Objects.hash(requestId, aid, amount, state)

    /**
     * Every constructor property is a val, and posData is the only bundle the record holds, so its
     * presence alone decides whether output may change after construction.
     */
    override fun immutable(): Boolean = posData == null

    /**
     * The casts to T rely on each branch returning the type its OutputTypes constant is paired
     * with.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T? {
        // Branches match on this delegate, while the formatters still receive type itself.
        val raw = type.delegate()
        return when (raw) {
            // alternate switches STRING to the shorter summary, which is rebuilt on every call.
            OutputTypes.STRING -> if (!alternate) displayString as T else FORMATTER.toSummary(this) as T
            // Not cached: it is cheap and uses six fields.
            OutputTypes.SHORT_STRING -> FORMATTER.toSummary(this) as T
            OutputTypes.JSON -> when {
                // The cached json is skipped for alternate output, localised types and records
                // with posData, since each would give different text. For example, a record with
                // posData set always gets fresh JSON.
                alternate || !immutable() || type is LocalisedOutputType<*> ->
                    FORMATTER.toJson(this, type as OutputType<String>, alternate) as T
                else -> json as T
            }
            // Builds the JSON text through the JSON branch above, so caching and localisation
            // rules apply, then parses it.
            OutputTypes.JSON_OBJECT -> {
                // This local json hides the cached property; it holds the result of the recursive
                // call.
                val json = toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)
                parseJson(json) as T
            }
            // index goes both to CsvOutput and to describeInto, so the builder and any nested
            // values see the same row index.
            OutputTypes.CSV -> FORMATTER.toCsv(this, type as OutputType<String>, alternate, index) as T
            // Bundle output is rebuilt on every call; it is not cached.
            OutputTypes.BUNDLE -> FORMATTER.toBundle(this, type as OutputType<PersistableBundle>, alternate) as T
            else -> type.resolveOutput(this, alternate, index, logLevel, tag) as T
        }
    }

    /**
     * Shares describeInto with toJson, toCsv and toBundle, so an externally composed output lists
     * the same fields in the same order.
     */
    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> =
        FORMATTER.describeInto(builder, this, alternate, index)

    /**
     * Orders by date alone: dates 1000 and 2500 give sign(-1500) = -1, and records with the same
     * date compare as 0 even when equals is false.
     */
    override fun compareTo(other: Transaction): Int = (date - other.date).sign
    override fun toString(): String = displayString

    /**
     * Formatter holds no fields, so one instance serves every record.
     */
    companion object {
        private val FORMATTER: Formatter = Formatter()
    }

    /**
     * Every output format of a record is produced here.
     */
    class Formatter {
        /**
         * Yields a compact line of six values; tip contributes only its amount, or null when there
         * is no tip.
         */
        fun toSummary(on: TransactionRecord): String =
            formatNamed(
                on, "Transaction", arrayOf(on.requestId, on.batchNumber,
                on.amount, on.surcharge, on.tip?.amount, on.type)
            )

        /**
         * The receipt shows only as "R" when present, never its content; aid is split into its aid
         * and name parts, and date stays the raw Long.
         */
        fun fieldsString(on: TransactionRecord): String =
            formatNamed(
                on, "Transaction", arrayOf(
                on.requestId, on.terminalId, on.acquirer,
                on.posReferenceNumber, on.batchNumber, on.batchType,
                on.auditNumber, on.scheme, on.aid.aid, on.aid.name,
                on.date, on.type, on.amount, on.surcharge,
                on.tip?.amount, on.state, on.cardToken,
                (if (on.receipt != null) "R" else null))
            )

        /**
         * Passes null for index; a bundle has no row position.
         */
        fun toBundle(on: TransactionRecord, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle =
            describeInto(BundleOutput(type), on, alternate, null).build()

        fun toJson(on: TransactionRecord, type: OutputType<String>, alternate: Boolean): String =
            describeInto(JsonOutput(type), on, alternate, null).build()

        fun toCsv(on: TransactionRecord, type: OutputType<String>, alternate: Boolean, index: Int?): String =
            describeInto(CsvOutput(type, index), on, alternate, index).build()

        /**
         * The call order fixes field order in JSON, CSV and bundle output, so reordering changes
         * CSV column positions. alternate is passed only to date, acquirer, store, amount and the
         * values added through append.
         */
        fun <T> describeInto(builder: OutputBuilder<T>, on: TransactionRecord, alternate: Boolean, index: Int?) =
            builder
                .appendField(TransactionRecord::entity.name, on.entity)
                .appendField(TransactionRecord::date.name, on.dateValue, alternate = alternate)
                .appendField(TransactionRecord::acquirer.name, on.acquirer, alternate = alternate)
                .appendField(TransactionRecord::posReferenceNumber.name, on.posReferenceNumber)
                .appendField(TransactionRecord::terminalId.name, on.terminalId)
                .appendField(TransactionRecord::batchNumber.name, on.batchNumber)
                .appendField(TransactionRecord::batchType.name, on.batchType, false)
                .appendField(TransactionRecord::auditNumber.name, on.auditNumber)
                .appendField(TransactionRecord::origin.name, on.origin)
                .appendField(TransactionRecord::requestId.name, on.requestId)
                .appendField(TransactionRecord::partialPan.name, on.partialPan)
                .appendField(TransactionRecord::par.name, on.par, false)
                .append(TransactionRecord::loyaltyToken.name, on.loyaltyToken, false, alternate)
                .append(TransactionRecord::receiptToken.name, on.receiptToken, false, alternate)
                .append(TransactionRecord::cardToken.name, on.cardToken, false, alternate)
                .appendField(TransactionRecord::cardStored.name, on.cardStored, false)
                .appendField(TransactionRecord::surcharge.name, on.surcharge, false)
                .append(TransactionRecord::tip.name, on.tip, false, alternate)
                .appendField(TransactionRecord::scheme.name, on.scheme, false)
                // Without a resolved store, only its id and the acquirer's store id are written.
                .appendField(TransactionRecord::store.name, on.store ?: builder.newBuilder()
                    .appendField("id", on.storeId)
                    .appendField("acquirerStoreId", on.acquirerStoreId, false), alternate = alternate)
                .appendField(TransactionRecord::aid.name, on.aid)
                .appendField(TransactionRecord::amount.name, on.amount, alternate = alternate)
                .appendField(TransactionRecord::type.name, on.type)
                .appendField(TransactionRecord::cvm.name, on.cvm)
                .appendField(TransactionRecord::state.name, on.state)
                .append(TransactionRecord::posData.name, on.posData, false, alternate)
                .append(TransactionRecord::receipt.name, on.receipt, false, alternate)
                .append(TransactionRecord::diagnosticMessage.name, on.diagnosticMessage, false, alternate)
    }
}
