package io.renbeza.client.meta.dispatch

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes

/**
 * Collects output fields as one CSV row. The row at [index] 0 (or a single row, index null) is
 * preceded by a header line with the field names, so rows joined with '\n' form a CSV table.
 */
class CsvOutput(type: OutputType<String> = OutputTypes.CSV, private val index: Int? = null) :
        OutputBuilder<String>(OutputTypes.CSV, type) {

    private val names = ArrayList<String>()
    private val values = ArrayList<String>()

    override fun newBuilder(): CsvOutput = CsvOutput(outputType, index)

    override fun writeField(name: String, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean {
        // A skipped null keeps its column as an empty cell, so rows joined into one table line up
        // under the same header; it still counts as nothing written.
        names.add(name)
        values.add(quote(format(value, alternate)))
        return value != null || ifNull
    }

    override fun build2(): String {
        val row = values.joinToString(",")
        return if (index == null || index == 0) names.joinToString(",", postfix = "\n") { quote(it) } + row else row
    }

    private fun format(value: Any?, alternate: Boolean): String = when (value) {
        null -> ""
        is StatWriter -> builder(value, alternate, null).build()
        is Output -> value.toOutput(OutputTypes.SHORT_STRING, alternate, null) ?: ""
        is Iterable<*> -> value.joinToString(";") { format(it, alternate) }
        is Array<*> -> value.joinToString(";") { format(it, alternate) }
        else -> value.toString()
    }

    private fun quote(text: String): String =
        if (text.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + text.replace("\"", "\"\"") + "\"" else text

    override fun toString(): String = "$outputType=$values"
}
