/*
 * Lists the names of receipt fields as string constants and gathers them into an ordered set,
 * which the object itself iterates over and prints. isKnownField checks a name against that set by
 * exact, case-sensitive match. The block helpers build per-block names by prefixing BLOCK_, and
 * such names are not members of the set.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.Template

@Suppress("MemberVisibilityCanBePrivate")
object ReceiptFields : Iterable<String> {


    /**
     * Insertion-ordered, so iteration and toString follow this listing. Referring to constants
     * declared further down is fine, because const values are inlined at compile time rather than
     * read from fields that are still being initialised.
     */
    @JvmField
    val KNOWN_FIELDS: Set<String> = linkedSetOf(
        AC,
        AED,
        AI,
        AID,
        AMOUNT_NAME,
        AMOUNT,
        AMOUNT_EXTRA,
        AMOUNT_SUBTOTAL,
        AMOUNT_SURCHARGE,
        ARC,
        ATC,
        ATERM,
        AUTH_RESULT,
        AUTH_CODE,
        BLOCK,
        CARD_NAME,
        CARD_SCHEME,
        CONTACTLESS_USED,
        CURRENCY,
        CVM_USED,
        DATE,
        PARTIAL_PAN,
        MN,
        MONETARY_VALUE,
        MONETARY_VALUE_EXTRA,
        MONETARY_VALUE_SUBTOTAL,
        MONETARY_VALUE_SURCHARGE,
        PROCESSOR,
        PSN,
        SEPARATOR,
        STAN,
        STORE_ADDRESS,
        STORE_BRN,
        STORE_CITY,
        STORE_COUNTRY,
        STORE_NAME,
        STORE_PHONE,
        STORE_ZIP,
        TCC,
        TERM,
        TIME,
        TYPE,
    )


    const val MONETARY_VALUE = "MONETARY_VALUE"

    const val MONETARY_VALUE_SUBTOTAL = "MONETARY_VALUE_SUBTOTAL"

    const val MONETARY_VALUE_EXTRA = "MONETARY_VALUE_EXTRA"

    const val MONETARY_VALUE_SURCHARGE = "MONETARY_VALUE_SURCHARGE"

    const val CURRENCY = "CURRENCY"



    const val CARD_NAME = "CARD_NAME"

    const val PSN = "PSN"

    const val CARD_SCHEME = "CARD_SCHEME"

    const val CVM_USED = "CVM_USED"

    const val CONTACTLESS_USED = "CONTACTLESS_USED"

    const val PARTIAL_PAN = "PARTIAL_PAN"

    const val PROCESSOR = "PROCESSOR"

    const val TERM = "TERM"

    const val STAN = "STAN"



    const val AI = "AI"

    /**
     * The value is AMN, not the constant's name, so isKnownField("AMOUNT_NAME") is false while
     * isKnownField("AMN") is true.
     */
    const val AMOUNT_NAME = "AMN"

    const val TCC = "TCC"

    const val MN = "MN"

    const val ATC = "ATC"

    const val AED = "AED"

    const val AID = "AID"

    const val ATERM = "ATERM"

    const val ARC = "ARC"

    const val AC = "AC"

    const val AUTH_CODE = "AUTH_CODE"

    const val AUTH_RESULT = "AUTH_RESULT"



    const val SEPARATOR = "SEPARATOR"

    const val BLOCK = "BLOCK"

    /**
     * For example, blockName('A') gives BLOCK_A; only the bare BLOCK is in KNOWN_FIELDS, so
     * isKnownField("BLOCK_A") is false.
     */
    @JvmStatic
    fun blockName(block: Char): String = prefixBlock(block.toString())

    /**
     * Prefixes the template's name in the same way as the Char form.
     */
    @JvmStatic
    fun blockName(block: Template): String = prefixBlock(block.name)

    @JvmStatic
    fun prefixBlock(block: String): String = "BLOCK_$block"



    const val STORE_NAME = "STORE_NAME"

    const val STORE_ADDRESS = "STORE_ADDRESS"

    const val STORE_ZIP = "STORE_ZIP"

    const val STORE_CITY = "STORE_CITY"

    const val STORE_COUNTRY = "STORE_COUNTRY"

    const val STORE_PHONE = "STORE_PHONE"

    const val STORE_BRN = "STORE_BRN"



    const val DATE = "DATE"

    const val TIME = "TIME"

    const val TYPE = "TYPE"

    const val AMOUNT = "AMOUNT"

    const val AMOUNT_SUBTOTAL = "AMOUNT_SUBTOTAL"

    const val AMOUNT_EXTRA = "AMOUNT_EXTRA"

    const val AMOUNT_SURCHARGE = "AMOUNT_SURCHARGE"



    /**
     * Exact string match against KNOWN_FIELDS, so a lower-case "date" is not known.
     */
    @JvmStatic
    fun isKnownField(field: String): Boolean = field in KNOWN_FIELDS


    /**
     * Lets callers loop over the object directly, yielding the known fields in set order.
     */
    override fun iterator(): Iterator<String> = KNOWN_FIELDS.iterator()

    override fun toString(): String = KNOWN_FIELDS.toString()

}
