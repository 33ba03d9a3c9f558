package io.renbeza.client.meta.logging2

import java.util.Locale

/**
 * A handler for converting values to strings using specific conversions based on the categories
 * they represent.
 *
 */
interface ValueFormatter {
    /**
     * Alternate asks for the summary form, and index is the item position when formatting within a
     * collection, or null.
     */
    fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String

    /**
     * Returns null by default, meaning no custom delimiters for collections.
     */
    fun toTriple(locale: Locale, value: Collection<*>): Triple<String, String, String>? = null
}
