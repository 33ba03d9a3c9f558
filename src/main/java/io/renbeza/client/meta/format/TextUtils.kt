@file:JvmName("TemplateIds")
@file:JvmMultifileClass

package io.renbeza.client.meta.format

import io.renbeza.client.meta.format.FieldMap.LocalisedValue

/**
 * JVM names keep Java callers from seeing the swapped accessor names.
 */
@get:JvmName("labelText")
inline val LocalisedValue.label: String?
    get() = valueText

/**
 * The data accessor reads the name text, not the value text.
 */
@get:JvmName("dataText")
inline val LocalisedValue.data: String?
    get() = nameText

/**
 * Trims this string; when new-lines are kept, only spaces are trimmed.
 */
fun String.trim(keepNewLines: Boolean): String =
    if (keepNewLines) trim {
        // Only spaces are trimmed here, so tabs and new-lines at the ends survive.
        it == ' '
    } else trim()

/**
 * Puts the given data into this map.
 */
fun FieldMap.putData(data: Map<String, LocalisedValue>) {
    // Existing entries with the same keys are overwritten.
    putAll(data)
}
