/*
 * Parse failure exception that keeps the input text, line, failing index, optional template and
 * trait, and a description of what the parser expected. Its primary constructor builds a one-line
 * message through the companion's format. The secondary constructor first turns the expected
 * characters into one quoted string. appendTo writes a multi-line report, and describe renders
 * that report as a String.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.BaseTrait
import io.renbeza.client.meta.format2.TraitSet
import java.io.IOException

class ParseException2 (
    message: String,
    val input: String,
    val line: Int,
    val index: Int,
    val template: TraitSet? = null,
    val trait: BaseTrait? = null,
    val waitingFor: String
) : Exception(format(message, input, line, index, template, trait, waitingFor)) {

    @Throws(IOException::class)
    constructor(
        message: String,
        input: CharSequence, line: Int, index: Int,
        template: TraitSet? = null,
        trait: BaseTrait? = null,
        vararg waitingFor: Char
    ) : this(message, input.toString(), line, index, template, trait, waitingFor.joinToString("', '", "'", "'"))

    @Throws(IOException::class)
    fun <A : Appendable> appendTo(appendable: A): A {
        appendable.run {
            append("Message:  ").append(message)
            appendLine()
            if (template != null) {
                append("Template: ").append(template.toString())
                appendLine()
            }
            if (trait != null) {
                append("Trait:    ").append(trait.toString())
                appendLine()
            }
            if (waitingFor.isNotEmpty()) {
                append("Awaits:   ").append(waitingFor)
                appendLine()
            }
            append("Line:     ").append(line.toString())
            appendLine()
            append("Index:    ").append(index.toString())
            appendLine()
            append("Input:    ").append(input)
            appendLine()
            // Marks the input from the failing index to its end with carets.
            append("          ")
            for (i in 0 until index) {
                append(' ')
            }
            // When index is at or past the input length, this loop adds no carets.
            for (i in index until input.length) {
                append('^')
            }
            appendLine()
            // Neither constructor passes a cause, so this line prints only if one is attached
            // later.
            cause?.let {
                append("Cause:    ").append(it.toString())
                appendLine()
            }
        }
        return appendable
    }

    @Throws(IOException::class)
    fun describe(): String {
        return appendTo(StringBuilder()).toString()
    }

    private companion object {
        const val serialVersionUID = 1L

        private fun format(
            message: String,
            input: String,
            line: Int?,
            index: Int,
            template: TraitSet?,
            trait: BaseTrait?,
            waitingFor: String
        ): String {
            return (message + ": ").let {
                if (line != null) {
                    it + line + "="
                } else it
            }.let {
                it + "[" + index + "," + input.length + "["
            }.let {
                // A blank waitingFor is left out of the message.
                if (waitingFor.isNotBlank()) {
                    "$it != $waitingFor"
                } else it
            }.let {
                if (template != null) {
                    "$it: $template"
                } else it
            }.let {
                if (trait != null) {
                    "$it: $trait"
                } else it
            }.let {
                // Input longer than 100 characters is cut to its first 100 plus "...", while the
                // full text stays in input and in appendTo's report.
                if (input.length > 100) {
                    it + " => " + input.substring(0, 100) + "..."
                } else it + " => " + input
            }
        }
    }
}
