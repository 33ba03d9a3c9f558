package io.renbeza.client.domain

import io.renbeza.client.Entity
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import java.util.Locale

/**
 * An abstraction for digital/textual receipts.
 *
 * Common information is available via the [Keys.fields] set, such as amount,
 * date and time, PSN and so forth.
 *
 * @see Output
 */
interface Receipt : Pos, Output {

    /**
     * Represents the collection of keys in a receipt.
     */
    companion object Keys : Iterable<String> {

        /**
         * The set of fields accessible through [Receipt.get]. The set is unmodifiable.
         */
        @JvmStatic
        val fields: Set<String> by lazy(LazyThreadSafetyMode.PUBLICATION) {
            // Every FIELD_ constant must be listed here to be reachable through Receipt.get and
            // Keys.contains. The set is built once on first access; under PUBLICATION several
            // threads may build it, but all observe one published instance.
            unmodifiableSetOf(
                    FIELD_AC,
                    FIELD_AED,
                    FIELD_AI,
                    FIELD_AID,
                    FIELD_AMN,
                    FIELD_AMOUNT,
                    FIELD_AMOUNT_EXTRA,
                    FIELD_AMOUNT_SUBTOTAL,
                    FIELD_AMOUNT_SURCHARGE,
                    FIELD_ARC,
                    FIELD_ATC,
                    FIELD_ATERM,
                    FIELD_AUTH_RESULT,
                    FIELD_AUTH_CODE,
                    FIELD_CARD_NAME,
                    FIELD_CARD_SCHEME,
                    FIELD_CONTACTLESS_USED,
                    FIELD_CURRENCY,
                    FIELD_CVM_USED,
                    FIELD_DATE,
                    FIELD_PARTIAL_PAN,
                    FIELD_MN,
                    FIELD_MONETARY_VALUE,
                    FIELD_MONETARY_VALUE_EXTRA,
                    FIELD_MONETARY_VALUE_SUBTOTAL,
                    FIELD_MONETARY_VALUE_SURCHARGE,
                    @Suppress("DEPRECATION") FIELD_PIN_USED,
                    FIELD_PROCESSOR,
                    FIELD_PSN,
                    FIELD_STAN,
                    FIELD_STORE_ADDRESS,
                    FIELD_STORE_BRN,
                    FIELD_STORE_CITY,
                    FIELD_STORE_COUNTRY,
                    FIELD_STORE_NAME,
                    FIELD_STORE_PHONE,
                    FIELD_STORE_ZIP,
                    @Suppress("DEPRECATION") FIELD_SVPA,
                    FIELD_TCC,
                    FIELD_TERM,
                    FIELD_TIME,
                    FIELD_TYPE
            )
        }

        /**
         * The set of row identifiers accessible through [Receipt.get]. The set is unmodifiable.
         */
        @Deprecated("As of 1.5.0, this set is only for Nets as different acquirers can have different receipt formats")
        @JvmStatic
        val rows: Set<Int> by lazy(LazyThreadSafetyMode.PUBLICATION) {
            // Built lazily like fields, and holds every ROW_ constant so callers can enumerate the
            // row ids accepted by get(row, width).
            unmodifiableSetOf(
                    @Suppress("DEPRECATION") ROW_1,
                    @Suppress("DEPRECATION") ROW_2,
                    @Suppress("DEPRECATION") ROW_3,
                    @Suppress("DEPRECATION") ROW_4,
                    @Suppress("DEPRECATION") ROW_5,
                    @Suppress("DEPRECATION") ROW_6,
                    @Suppress("DEPRECATION") ROW_7,
                    @Suppress("DEPRECATION") ROW_8,
                    @Suppress("DEPRECATION") ROW_9,
                    @Suppress("DEPRECATION") ROW_10,
                    @Suppress("DEPRECATION") ROW_11,
                    @Suppress("DEPRECATION") ROW_12,
                    @Suppress("DEPRECATION") ROW_13,
                    @Suppress("DEPRECATION") ROW_14,
                    @Suppress("DEPRECATION") ROW_15
            )
        }

        /**
         * The set of block identifiers accessible through [Receipt.get]. The set is unmodifiable.
         */
        @JvmStatic
        val blocks: Set<Char> by lazy(LazyThreadSafetyMode.PUBLICATION) {
            // Holds every BLOCK_ constant, and is the set of block ids accepted by get(block,
            // width).
            unmodifiableSetOf(
                    BLOCK_S,
                    BLOCK_A,
                    BLOCK_B
            )
        }

        /**
         * Iterating the Keys companion yields only the field names; rows and blocks are not
         * included.
         */
        override fun iterator(): Iterator<String> =
                fields.iterator()

        /**
         * Checks if the given [field] is a part of [fields].
         */
        @JvmStatic
        operator fun contains(field: String): Boolean =
                field in fields

        /**
         * Field names are the string keys passed to get(field). Each value matches its constant
         * name, so a receipt key reads the same as the constant.
         */
        const val FIELD_AC = "AC"
        const val FIELD_AED = "AED"
        const val FIELD_AI = "AI"
        const val FIELD_AID = "AID"
        const val FIELD_AMN = "AMN"
        const val FIELD_AMOUNT = "AMOUNT"
        const val FIELD_AMOUNT_EXTRA = "AMOUNT_EXTRA"
        const val FIELD_AMOUNT_SUBTOTAL = "AMOUNT_SUBTOTAL"
        const val FIELD_AMOUNT_SURCHARGE = "AMOUNT_SURCHARGE"
        const val FIELD_ARC = "ARC"
        const val FIELD_ATC = "ATC"
        const val FIELD_ATERM = "ATERM"
        const val FIELD_AUTH_RESULT = "AUTH_RESULT"
        const val FIELD_AUTH_CODE = "AUTH_CODE"
        const val FIELD_CARD_NAME = "CARD_NAME"
        const val FIELD_CARD_SCHEME = "CARD_SCHEME"
        const val FIELD_CONTACTLESS_USED = "CONTACTLESS_USED"
        const val FIELD_CURRENCY = "CURRENCY"
        const val FIELD_CVM_USED = "CVM_USED"
        const val FIELD_DATE = "DATE"
        const val FIELD_PARTIAL_PAN = "PARTIAL_PAN"
        const val FIELD_MN = "MN"
        const val FIELD_MONETARY_VALUE = "MONETARY_VALUE"
        const val FIELD_MONETARY_VALUE_EXTRA = "MONETARY_VALUE_EXTRA"
        const val FIELD_MONETARY_VALUE_SUBTOTAL = "MONETARY_VALUE_SUBTOTAL"
        const val FIELD_MONETARY_VALUE_SURCHARGE = "MONETARY_VALUE_SURCHARGE"
        /**
         * Still listed in fields so existing callers keep working; new code should read
         * FIELD_CVM_USED.
         */
        @Deprecated("As of 1.5.0, use FIELD_CVM_USED", ReplaceWith("FIELD_CVM_USED"))
        const val FIELD_PIN_USED = "PIN_USED"
        const val FIELD_PROCESSOR = "PROCESSOR"
        const val FIELD_PSN = "PSN"
        const val FIELD_STAN = "STAN"
        const val FIELD_STORE_ADDRESS = "STORE_ADDRESS"
        const val FIELD_STORE_BRN = "STORE_BRN"
        const val FIELD_STORE_CITY = "STORE_CITY"
        const val FIELD_STORE_COUNTRY = "STORE_COUNTRY"
        const val FIELD_STORE_NAME = "STORE_NAME"
        const val FIELD_STORE_PHONE = "STORE_PHONE"
        const val FIELD_STORE_ZIP = "STORE_ZIP"
        /**
         * Still listed in fields so existing callers keep working; new code should read
         * FIELD_ATERM.
         */
        @Deprecated("As of 1.5.0, use FIELD_ATERM", ReplaceWith("FIELD_ATERM"))
        const val FIELD_SVPA = "SVPA"
        const val FIELD_TCC = "TCC"
        const val FIELD_TERM = "TERM"
        const val FIELD_TIME = "TIME"
        const val FIELD_TYPE = "TYPE"

        /**
         * Row ids are fixed Int values, not ordinals, so they must stay unchanged for get(row,
         * width) to keep finding the same rows. Changing a value here changes which row a caller
         * gets.
         */
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_1 = 101058054
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_2 = 134744072
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_3 = 202116108
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_4 = 218959117
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_5 = 235802126
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_6 = 252645135
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_7 = 269488144
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_8 = 286331153
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_9 = 320017171
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_10 = 336860180
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_11 = 353703189
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_12 = 370546198
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_13 = 387389207
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_14 = 404232216
        @Deprecated("As of 1.5.0, this row is only for Nets as different acquirers can have different receipt formats")
        const val ROW_15 = 421075225

        /**
         * Block ids are single Chars passed to get(block, width) and must match the entries in
         * blocks.
         */
        const val BLOCK_S = 'S'
        const val BLOCK_A = 'A'
        const val BLOCK_B = 'B'

        /**
         * The minimum receipt width in characters.
         */
        @Deprecated("As of 1.5.0, this width is only for Nets as different acquirers can have different receipt formats", ReplaceWith("minWidthInChars"))
        const val MIN_WIDTH_IN_CHARS = 24
    }

    /**
     * The request id associated with this receipt.
     */
    val requestId: String

    /**
     * The [TransactionState] of this receipt.
     */
    val state: TransactionState

    /**
     * The [Entity] of this receipt.
     */
    val entity: Entity

    /**
     * The store information of this receipt.
     */
    val store: Store

    /**
     * The id of the template used for this receipt.
     */
    val templateId: String

    /**
     * The number of rows in this receipt.
     */
    val rows: Int

    /**
     * The associated scheme for this receipt.
     */
    val scheme: Scheme?

    /**
     * The [locale] which is used to format this receipt.
     */
    val locale: Locale

    /**
     * Gets the value for the given [field].
     */
    operator fun get(field: String): String

    /**
     * The receipt id, if present; `null` otherwise.
     */
    val receiptId: ReceiptId?

    /**
     * The receipt token for this receipt, if present; `null` otherwise.
     */
    val receiptToken: ReceiptToken?

    /**
     * The minimum width of the receipt content in characters.
     */
    val minWidthInChars: Int

    /**
     * Transforms this receipt to a possibly fixed width string.
     *
     * @param width the width to format with, or `null` for the default form.
     * @param includeStore whether the store information should be included.
     * @param blockSeparator a [Char] used to separate blocks or `null`.
     * @return the formatted receipt.
     */
    fun format(width: Int?, includeStore: Boolean, blockSeparator: Char?): String

    /**
     * Gets the value for the receipt row identified by the given [row], limited to [width].
     */
    operator fun get(row: Int, width: Int?): String

    /**
     * Gets the value for the receipt block identified by the given [block], limited to [width].
     */
    operator fun get(block: Char, width: Int?): String

    /**
     * The well known name for a given field.
     */
    fun name(field: String): String

    /**
     * Receipt implements Output, so it declares whether its state can change after creation.
     */
    override fun immutable(): Boolean

    /**
     * Renders this receipt as the given OutputType, or returns null when that type is not
     * produced.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String
}
