/*
 * Formats log values with one fixed output type. An Output is rendered by toOutput with that type
 * and the alternate flag, index, level and tag, and any other value uses toString. For
 * collections, toTriple gives no separators for a ChunkedRequestList, separates elements with
 * newlines under CSV, and otherwise uses the inherited default.
 */
package io.renbeza.client.meta.logging

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.meta.dispatch.ChunkedRequestList
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.ValueFormatter
import java.util.Locale
import io.renbeza.client.delegate

/**
 * Formats values with the given output type.
 */
internal class OutputTypeFormatter(private val outputType: OutputType<*>) : ValueFormatter {

    /**
     * If toOutput returns null, the raw value is printed instead.
     */
    override fun format(locale: Locale, levelable: Level, level: Int, tag: String,
                             value: Any, alternate: Boolean, index: Int?) =
            ((value as? Output)?.toOutput(outputType, alternate, index, level, tag) ?: value).toString()

    override fun toTriple(locale: Locale, value: Collection<*>) =
            if (value is ChunkedRequestList) {
                // No separators for chunked request lists.
                null
            } else {
                // CSV output puts each element on its own line.
                when (outputType.delegate()) {
                    OutputTypes.CSV -> Triple("", "\n", "")
                    else -> super.toTriple(locale, value)
                }
            }

    override fun toString() = outputType.toString()
}
