/*
 * Adapts a log value to java.util.Formatter's %s conversion: LogUtils2.convertEntry turns it into
 * text, which is then truncated, case-changed and padded by the flags, width and precision. A
 * Collection for which the converter returns a begin/separator/end triple is written element by
 * element, each with its index. Any other value, including a Collection with no triple, is
 * formatted once with a null index.
 */
package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.ValueFormatter
import java.util.Formattable
import java.util.FormattableFlags
import java.util.Formatter

class FormattableValue(val leveler: LevelFilterImpl, val level: Int, val tag: String, val converter: ValueFormatter, val value: Any?) : Formattable {

    private fun formatOne(value: Any?, f: Formatter, flags: Int, width: Int, precision: Int, index: Int?) {
        // ALTERNATE (the # flag) goes to the converter and also turns the UPPERCASE flag into
        // lower-casing below.
        val alternate = FormattableFlags.ALTERNATE and flags == FormattableFlags.ALTERNATE
        val locale = f.locale()

        var s = LogUtils2.convertEntry(converter, locale, leveler, value, level, tag, alternate, index) ?: "null"

        // apply precision (truncating)
        if (precision != -1 && s.length >= precision) {
            // Truncated text keeps exactly the precision length, with the last kept character
            // replaced by '*': precision 5 turns "abcdefg", and also "abcde", into "abcd*".
            s = if (precision == 0) "" else s.substring(0, precision - 1) + "*"
        }

        // apply UPPERCASE flag, lower-casing instead when ALTERNATE is set
        if (FormattableFlags.UPPERCASE and flags == FormattableFlags.UPPERCASE) {
            s = if (alternate) s.lowercase(locale) else s.uppercase(locale)
        }

        // apply alignment and width
        val sb = StringBuilder(s!!)
        val l = sb.length
        // Padding uses spaces and never shortens: "ab" with width 5 becomes "   ab", or "ab   "
        // with the - flag.
        if (l < width) {
            val leftJustify = FormattableFlags.LEFT_JUSTIFY and flags == FormattableFlags.LEFT_JUSTIFY
            for (i in 0 until (width - l)) {
                if (leftJustify) sb.append(' ') else sb.insert(0, ' ')
            }
        }

        // Passing the text as the argument of "%s" keeps any % inside it from being read as a
        // conversion.
        f.format("%s", sb.toString())
    }

    override fun formatTo(f: Formatter, flags: Int, width: Int, precision: Int) {
        if (value is Collection<*>) {
            // format each collection value between begin and end, separated by the separator
            val triple = converter.toTriple(f.locale(), value)
            if (triple != null) {
                val (begin, separator, end) = triple
                f.format(begin)
                var i = 0
                value.forEach { o ->
                    if (i != 0) {
                        f.format(separator)
                    }
                    // Width and precision apply to each element on its own, not to the joined
                    // output.
                    formatOne(o, f, flags, width, precision, i)
                    i++
                }
                f.format(end)
                return
            }
        }
        formatOne(value, f, flags, width, precision, null)
    }

    override fun toString() = value?.toString() ?: "null"
}
