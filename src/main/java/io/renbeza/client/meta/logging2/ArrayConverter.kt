package io.renbeza.client.meta.logging2

import java.util.Locale

/**
 * A converter that handles the string conversion of arrays.
 *
 * Consumers can provide a custom item summary function if that makes sense for the specific class
 * that it needs to handle.
 *
 */
internal class ArrayConverter constructor(val summarizer: Function1<Any, List<*>?>) : ValueFormatter {
    override fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String {
        // Only the alternate form runs the summarizer, and its list is rendered with safeToString;
        // otherwise the value goes through string templating unchanged.
        val summary = if (alternate)
            summarizer(value).safeToString()
        else
            value

        return "$summary"
    }


    /**
     * Describes the converter by its array brackets, not by the summarizer.
     */
    override fun toString(): String {
        return "[]"
    }
}
