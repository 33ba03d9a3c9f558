/*
 * Wraps one terminal receipt, a field map plus a row and block layout, and offers lookup of single
 * fields, rendering of rows, blocks or the whole receipt as text, and export to JSON, CSV or
 * bundle. All text rendering goes through the companion's render, which runs a TemplateFormatter
 * over the layout and turns a ReceiptException into a ResponseException. Every export shares
 * writeTo, which feeds a fixed list of properties and then each data entry into an OutputBuilder.
 * The full text, the JSON and the template id are computed lazily on first use and then reused;
 * the cached JSON is served only while posData is null.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.Entity
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.ReceiptId
import io.renbeza.client.domain.ReceiptToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.ResponseException
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.format.BatchStatus
import io.renbeza.client.meta.format.FieldMap
import io.renbeza.client.meta.format.ReceiptException
import io.renbeza.client.meta.format.ReceiptFields
import io.renbeza.client.meta.format.TemplateFormatter
import io.renbeza.client.meta.format.TemplateId
import io.renbeza.client.meta.format2.Template
import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.text.TextFormatter
import io.renbeza.client.meta.util.formatNamed

import java.util.Locale
import java.util.Objects

import unnamed.FailureCalls
import io.renbeza.client.delegate
import io.renbeza.client.localised

internal class ReceiptImpl(
    override val requestId: String,
    override val entity: Entity,
    val acquirer: DefaultAcquirer?,
    override val store: DefaultStore,
    override val scheme: Scheme?,
    override val receiptToken: ReceiptToken?,
    val data: FieldMap,
    val receiptTemplateId: TemplateId,
    val template: ReceiptLayout,
    override val posData: PersistableBundle? = null
) : Receipt, StatWriter {

    companion object {

        /**
         * Renders with the receipt's own layout and data; passing no blocks renders the whole
         * layout.
         */
        fun renderBlocks(receipt: ReceiptImpl, width: Int?, blockSeparator: String? = null, vararg blocks: Template): String {
            return render(receipt.template, receipt.data, width, blockSeparator, *blocks)
        }

        fun render(template: ReceiptLayout, data: FieldMap, width: Int?, blockSeparator: String? = null, vararg blocks: Template): String = try {

            // Data is used unchanged when no separator is asked for or it already equals the
            // SEPARATOR entry; otherwise SEPARATOR is written on data.copy() and not on the
            // receipt's own map. For example, a stored '=' with '-' requested renders from a copy
            // holding '-'.
            val useData = when {
                blockSeparator == null || blockSeparator == data.getEntry("SEPARATOR")?.valueText -> data
                else -> data.copy().also {
                    it.withText("SEPARATOR", blockSeparator)
                }
            }

            val renderer = TemplateFormatter(template, TextFormatter())
            // With no blocks the whole layout is formatted in one call; otherwise each block is
            // formatted in the given order with the same data and width, and the pieces are joined
            // with nothing between them.
            if (blocks.isEmpty())
                renderer.format(useData, width)
            else buildString {
                for (block in blocks)
                    append(renderer.format(useData, width, block = block))
            }
        } catch (cause: ReceiptException) {
            // Any ReceiptException from formatting leaves as a ResponseException that keeps the
            // original as its cause.
            throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1130, message = cause.message, cause = cause))
        }

        fun describe(receipt: ReceiptImpl): String =
            formatNamed(receipt, "Receipt", arrayOf<Any?>(receipt.requestId, receipt.locale, receipt.store.id, receipt.scheme))

        /**
         * Writes the properties in a fixed order, then a nested builder with one entry per key of
         * data, appended last under "fields"; the same builder is returned so calls can chain.
         */
        fun <T> writeTo(helper: OutputBuilder<T>, receipt: ReceiptImpl, alternate: Boolean, index: Int? = null): OutputBuilder<T> {
            helper.appendField("requestId", receipt.requestId)
            helper.appendField("entity", receipt.entity)
            helper.appendField("templateId", receipt.templateId)
            helper.appendField("rows", receipt.rows)
            helper.appendField("minWidthInChars", receipt.minWidthInChars)
            helper.appendField("acquirer", receipt.acquirer, false, alternate)
            helper.appendField("locale", receipt.locale)
            helper.appendField("store", receipt.store, alternate = alternate)
            helper.appendField("scheme", receipt.scheme)
            helper.appendField("receiptToken", receipt.receiptToken, false)
            helper.appendField("posData", receipt.posData, false, alternate)
            val fieldHelper = helper.newBuilder()
            for (key in receipt.data) {
                fieldHelper.appendField(key, receipt.data.getEntry(key))
            }
            return helper.appendField("fields", fieldHelper)
        }

        fun toCsv(receipt: ReceiptImpl, alternate: Boolean, index: Int?): String {
            // CSV is the only export that passes index on to its output.
            return writeTo(CsvOutput(OutputTypes.CSV.localised(receipt.locale), index), receipt, alternate, index).build()
        }

        fun toJson(receipt: ReceiptImpl, alternate: Boolean): String {
            return writeTo(JsonOutput(OutputTypes.JSON.localised(receipt.locale)), receipt, alternate).build()
        }

        fun toBundle(receipt: ReceiptImpl, alternate: Boolean): PersistableBundle {
            return writeTo(BundleOutput(OutputTypes.BUNDLE.localised(receipt.locale)), receipt, alternate).build()
        }

    }

    /**
     * Locale, minimum width and row count are read once at construction, so a later change in data
     * or template is not reflected here.
     */
    override val locale: Locale = data.locale

    override val minWidthInChars: Int = template.minWidth

    override val rows: Int = template.rowCount

    /**
     * Two names are checked under another name, SVPA as ATERM and PIN_USED as CVM_USED; an unknown
     * name throws before data is read. Both the name as given and the alias go to resolveLabel.
     */
    override fun name(field: String): String {
        val alias = when (field) {
            "SVPA" -> "ATERM"
            "PIN_USED" -> "CVM_USED"
            else -> null
        }
        if (!ReceiptFields.isKnownField(alias ?: field)) {
            throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1100, message = "no such receipt field: $field"))
        }
        return data.resolveLabel(field, alias)
    }

    /**
     * Uses the same name check as name(field), then reads the text through resolveText with the
     * alias.
     */
    override fun get(field: String): String {
        val alias = when (field) {
            "SVPA" -> "ATERM"
            "PIN_USED" -> "CVM_USED"
            else -> null
        }
        if (!ReceiptFields.isKnownField(alias ?: field)) {
            throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1100, message = "no such receipt field: $field"))
        }
        return data.resolveText(field, alias, "")
    }

    fun normalizeRow(row: Int): Int {
        // NETS templates address a row by repeating its number in every byte
        if (receiptTemplateId.processor == "NETS") {
            // Returns the repeated byte when all four bytes of row match, else row unchanged. For
            // example, 0x05050505 gives 5, while 0x05050605 stays as it is. The byte is signed, so
            // a repeated byte of 0x80 or above gives a negative result.
            val last = row.toByte()
            var value = row ushr 8
            for (i in 0 until 3) {
                if (value.toByte() != last)
                    return row
                value = value ushr 8
            }
            return last.toInt()
        }
        return row
    }

    override fun get(row: Int, width: Int?): String {
        val normalizedRow = normalizeRow(row)
        // The lookup uses the normalised number, but error messages quote the number as passed.
        val rowTemplate = template.rowAt(normalizedRow)
            ?: throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1110, message = "no such row: $row"))
        // this row number renders the row together with the following one
        val singleTemplate = if (row == 0x11111111) {
            ReceiptLayout(data.locale, *arrayOf(rowTemplate, template.rowAt(normalizedRow + 1)
                ?: throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1110, message = "no such row: $row"))))
        } else {
            ReceiptLayout(data.locale, *arrayOf(rowTemplate))
        }
        // Renders with the receipt's data and no separator override, then drops the final
        // character of the output.
        return render(singleTemplate, data, width).dropLast(1)
    }

    override fun get(block: Char, width: Int?): String {
        // An unknown block code throws before any rendering; a known one renders that block alone.
        val receiptBlock = ReceiptLayout.blockForCode(block)
            ?: throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1120, message = "no such block: $block"))
        return renderBlocks(this, width, null, receiptBlock)
    }

    /**
     * Joins processor, locale and aid with '-'. For example, processor NETS, locale en_US and aid
     * A1 give NETS-en_US-A1, and a null processor becomes default. If the name already ends with
     * -locale it is returned as is, without the aid. PUBLICATION mode may run this more than once
     * under contention, but all callers see one stored value.
     */
    private val templateIdLazy: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        val name = receiptTemplateId.processor ?: "default"
        val localeName = "-$locale"
        val flavor = receiptTemplateId.aid.let { prd -> if (prd == null) "" else "-$prd" }
        if (name.endsWith(localeName)) name else name + localeName + flavor
    }

    override val templateId: String
        get() = templateIdLazy.value

    /**
     * The full text uses the template's own (minimum) width and '-' between blocks, which is the combination
     * format checks for before returning it.
     */
    private val textLazy: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        renderBlocks(this, template.minWidth, "-")
    }

    /**
     * Holds the non-alternate JSON; toOutput serves it only when alternate is false and posData is
     * null.
     */
    private val jsonLazy: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        toJson(this, false)
    }

    val text: String
        get() = textLazy.value

    val json: String
        get() = jsonLazy.value

    /**
     * Throws like get(field) does if TERM is not a known field.
     */
    val terminal: String get() = get("TERM")

    /**
     * requestId, entity, receiptToken, receiptTemplateId and posData take no part, so receipts
     * that differ only there are equal; hashCode uses the same six values.
     */
    override fun equals(other: Any?): Boolean {
        return other is ReceiptImpl
            && (this === other || acquirer == other.acquirer && store == other.store
                && scheme == other.scheme && locale == other.locale && data == other.data && template == other.template)
    }

    override fun hashCode(): Int =
        Objects.hash(acquirer, store, locale, scheme, data, template)

    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> {
        return Companion.writeTo(builder, this, alternate, index)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        return when (type.delegate()) {
            // STRING gives the full text, or the describe summary when alternate is set;
            // SHORT_STRING always gives the summary.
            OutputTypes.STRING -> when (alternate) {
                true -> describe(this)
                else -> text
            }
            OutputTypes.SHORT_STRING -> describe(this)
            OutputTypes.JSON -> when {
                !alternate && immutable() -> json
                else -> toJson(this, alternate)
            }
            // Asks this method for JSON under a type localised like the requested one, then parses
            // that text.
            OutputTypes.JSON_OBJECT ->
                parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag))
            OutputTypes.CSV ->
                toCsv(this, alternate, index)
            OutputTypes.BUNDLE ->
                toBundle(this, alternate)
            else ->
                type.resolveOutput(this, alternate, index, logLevel, tag)
        } as T?
    }

    /**
     * Only a receipt without posData counts as immutable.
     */
    override fun immutable(): Boolean = posData == null

    /**
     * REJECTED and DECLINED both map to DECLINED; any status not listed here yields FAILED.
     */
    override val state: TransactionState
        get() = when (data.transactionState) {
            BatchStatus.COMPLETED -> TransactionStates.COMPLETED
            BatchStatus.DECLINED -> TransactionStates.DECLINED
            BatchStatus.REJECTED -> TransactionStates.DECLINED
            BatchStatus.CANCELLED -> TransactionStates.CANCELLED
            BatchStatus.PROCESSING -> TransactionStates.PROCESSING
            else -> TransactionStates.FAILED
        }

    /**
     * @param includeStore whether the store information should be included
     */
    override fun format(width: Int?, includeStore: Boolean, blockSeparator: Char?): String {
        // The cached text is returned only when the width is null or the template minimum, the
        // store is included and the separator is '-', which matches how textLazy was built; any
        // other combination renders afresh.
        if ((width ?: template.minWidth) == template.minWidth) {
            if (includeStore) {
                if (blockSeparator != null && blockSeparator == '-') {
                    return text
                }
            }
        }
        return try {
            when {
                // Without the store, only transBlock and then cardBlock are rendered.
                includeStore ->
                    renderBlocks(this, width, blockSeparator?.toString())
                else ->
                    renderBlocks(this, width, blockSeparator?.toString(), ReceiptLayout.transBlock, ReceiptLayout.cardBlock)
            }
        } catch (cause: ReceiptException) {
            throw ResponseException.create(FailureImpl(code = 320, detailedCode = 1130, message = cause.message))
        }
    }

    /** The receipt is identified by its token. */
    override val receiptId: ReceiptId? get() = receiptToken

    override fun toString(): String =
        describe(this)

    /**
     * Checks the name as name(field) does but reports an unknown one through FailureCalls.fail;
     * code then receives the alias, which is null for fields that have none, and its result is
     * returned.
     */
    fun <T> withField(field: String, code: (String?) -> T): T {
        val alias = when (field) {
            "SVPA" -> "ATERM"
            "PIN_USED" -> "CVM_USED"
            else -> null
        }
        if (!ReceiptFields.isKnownField(alias ?: field)) {
            FailureCalls.fail(FailureImpl(code = 320, detailedCode = 1100, message = "no such receipt field: $field"))
        }
        return code(alias)
    }

}
