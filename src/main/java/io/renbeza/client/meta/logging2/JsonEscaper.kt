/*
 * Turns text into a JSON string literal, either returned as a String or streamed to a
 * BufferedWriter, using a 128-entry table for ASCII and explicit cases for U+2028 and U+2029. Text
 * that starts with '{' and ends with '}' passes through unquoted as a ready JSON object.
 * appendField uses escape to add one name-value pair to a builder.
 */
package io.renbeza.client.meta.logging2

import java.io.BufferedWriter

/** JSON escapes for ASCII characters, `null` where a character needs none. */
@JvmField
val ESCAPES = buildEscapes()


fun escape(value: CharSequence): String {

    if (value.isJsonObject()) {

        return value.toString()
    }

    val length = value.length

    val result = StringBuilder("\"")

    var start = 0

    // Unescaped runs are copied in one append when an escape or the end is reached; for a"b, "a"
    // is copied at i=1, then \" is added and start moves to 2.
    repeat(length) { i -> with(value[i]) {

        val escape = if (code < 128) {

            ESCAPES[code]
        }
        else {

            when (this) {

                '\u2028'  -> "\\u2028"
                '\u2029'  -> "\\u2029"
                else      -> null
            }
        }

        if (escape == null) return@repeat

        if (start < i) result.append(value, start, i)

        result.append(escape)

        start = i + 1
    }}

    if (start < length) result.append(value, start, length)

    return result.append("\"").toString()
}



private fun buildEscapes(): Array<String?> {

    val result = arrayOfNulls<String>(128)

    repeat(0x20) { i -> result[i] = "\\u%04x".format(i)  }

    with(result) {

        this['"'.code]  = "\\\""
        this['\\'.code] = "\\\\"
        this['\t'.code] = "\\t"
        this['\b'.code] = "\\b"
        this['\n'.code] = "\\n"
        this['\r'.code] = "\\r"
    }

    return result
}


fun appendField(builder: StringBuilder, name: String, value: Any?): StringBuilder {

    if (value === null) return builder

    // A length above 1 means a field already follows the opening brace; on "{" alone no comma is
    // added.
    if (builder.length > 1) builder.append(",")

    with(builder) {

        append("\"")

        append(name)

        append("\":")

        if (value is CharSequence) append(escape(value))

        else append(value)
    }

    return builder
}



fun String.writeEscaped(out: BufferedWriter) {

    val length = this.length

    val isJsonDoc = isJsonObject()

    if (isJsonDoc) {

        out.write(this, 0, length)

        return
    }

    out.write("\"")

    var start = 0

    for (i in 0 until length) {

        val escape = when {

            (this[i].code < 128) -> ESCAPES[this[i].code]

            (this[i] == '\u2028') -> "\\u2028"

            (this[i] == '\u2029') -> "\\u2029"

            else -> null
        }

        if (escape == null) continue

        if (start < i) out.write(this, start, i - start)

        out.write(escape)

        start = i + 1
    }

    if (start < length) out.write(this, start, length - start)

    out.write("\"")
}


fun Any?.isJsonObject(): Boolean {

    val isJsonObject = (this as? CharSequence)?.run {

        isNotEmpty() && this[0] == '{' && this[length - 1] == '}'
    }
    ?:  false

    return isJsonObject
}
