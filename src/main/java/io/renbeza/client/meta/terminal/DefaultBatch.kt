/*
 * Holds an immutable batch and renders it as text, JSON, a JSON object, CSV or a bundle,
 * dispatching on the delegated output type in toOutput. The JSON, CSV and bundle builders all go
 * through addFields, so each format gets the same fields in the same order. Plain text and default
 * JSON are computed lazily and cached. Equality and hashing use only batchNumber, while ordering
 * uses only date.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.util.formatNamed
import java.util.Currency
import java.util.Date
import kotlin.math.sign
import io.renbeza.client.delegate

internal class DefaultBatch(
        override val batchNumber: String,
        override val batchType: BatchType?,
        override val date: Long,
        override val currency: Currency,
        override val amount: Amount,
        override val tips: Amount? = null,
        override val surcharges: Amount? = null
) : Batch, StatWriter {

    /**
     * PUBLICATION mode may compute a value more than once under contention, but only the first
     * stored value is used.
     */
    private val dateValue: Date by lazy(LazyThreadSafetyMode.PUBLICATION) { Date(date) }

    val text: String by lazy(LazyThreadSafetyMode.PUBLICATION) { describe(this) }

    /**
     * The cached JSON is always the non-alternate, plain JSON form.
     */
    val json: String by lazy(LazyThreadSafetyMode.PUBLICATION) { toJson(this, OutputTypes.JSON, false) }

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {

        // Cases that do not return fall through to the batch number at the end.
        when (type.delegate()) {

            // an alternate plain string falls back to the batch number below
            OutputTypes.STRING -> if (!alternate) return text as T

            // A short string is always just the batch number.
            OutputTypes.SHORT_STRING -> {}

            OutputTypes.JSON -> {
                // The cache serves only the non-alternate, non-localised case. Other requests
                // rebuild the JSON with the given type.
                return if (alternate || type is LocalisedOutputType) toJson(this, type as OutputType<String>, alternate) as T else {
                    json as T
                }
            }

            OutputTypes.JSON_OBJECT -> {
                // Builds the JSON string through this same method and parses it, so the object and
                // string forms share their fields.
                return parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
            }

            OutputTypes.CSV -> return toCsv(this, type as OutputType<String>, alternate, index) as T

            OutputTypes.BUNDLE -> return toBundle(this, type as OutputType<PersistableBundle>, alternate) as T

            else -> return type.resolveOutput(this, alternate, index, logLevel, tag)
        }

        // Reached by SHORT_STRING and by an alternate STRING.
        return batchNumberOf(this) as T
    }

    /**
     * Orders by date alone: two batches with the same date compare as 0 even when their batch
     * numbers differ.
     */
    override fun compareTo(other: Batch) = (date - other.date).sign

    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> =
            builder.addFields(this, alternate, index)

    /**
     * Only batchNumber counts, so batches that differ only in amounts are equal; hashCode matches
     * this.
     */
    override fun equals(other: Any?) = other === this || other is DefaultBatch && batchNumber == other.batchNumber

    override fun hashCode() = batchNumber.hashCode()

    override fun toString() = text

    override fun immutable() = true

    companion object {

        private fun batchNumberOf(batch: DefaultBatch): String {
            return batch.batchNumber
        }

        private fun describe(batch: DefaultBatch): String {
            return formatNamed(batch, "Batch", arrayOf(batch.batchNumber, batch.date, batch.currency))
        }

        /**
         * Date is appended as the cached Date, not the raw Long.
         */
        private fun <T> OutputBuilder<T>.addFields(batch: DefaultBatch, alternate: Boolean, index: Int? = null): OutputBuilder<T> = this
                .appendField("date", batch.dateValue, alternate = alternate)
                .appendField("batchNumber", batch.batchNumber)
                .appendField("batchType", batch.batchType, false)
                .appendField("currency", batch.currency)
                .appendField("amount", batch.amount, alternate = alternate)
                .appendField("tips", batch.tips, false, alternate)
                .appendField("surcharges", batch.surcharges, false, alternate)

        /**
         * Only CSV receives the index; the JSON and bundle builders are created without it.
         */
        private fun toCsv(batch: DefaultBatch, type: OutputType<String>, alternate: Boolean, index: Int?): String {
            return CsvOutput(type, index).addFields(batch, alternate, index).build()
        }

        private fun toJson(batch: DefaultBatch, type: OutputType<String>, alternate: Boolean): String {
            return JsonOutput(type).addFields(batch, alternate).build()
        }

        private fun toBundle(batch: DefaultBatch, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle {
            return BundleOutput(type).addFields(batch, alternate).build()
        }
    }

}
