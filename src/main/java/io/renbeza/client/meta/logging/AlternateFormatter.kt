/*
 * Turns a log value into a string. An Output is shown in its short string form only when alternate
 * formatting is requested; any other value uses toString. Locale, level, tag and index are
 * ignored.
 */
package io.renbeza.client.meta.logging

import io.renbeza.client.Output
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.ValueFormatter
import java.util.Locale
import io.renbeza.client.toShortString

/**
 * Formats outputs in their short form when alternate formatting is requested.
 */
internal class AlternateFormatter : ValueFormatter {

    override fun format(locale: Locale, levelable: Level, level: Int, tag: String,
                             value: Any, alternate: Boolean, index: Int?) =
            (if (value is Output && alternate) value.toShortString() else value).toString()

}
