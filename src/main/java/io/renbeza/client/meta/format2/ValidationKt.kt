/*
 * Checks for all-digit text and for a trait map holding any known trait.
 */
package io.renbeza.client.meta.format2

import java.util.SortedMap

fun CharSequence.isDigits(): Boolean {
    // Empty text counts as digits, because allMatch is true on an empty stream.
    return codePoints().allMatch { Character.isDigit(it) }
}

fun SortedMap<String, BaseTrait>.hasPlainTrait(): Boolean {
    return isEmpty() || (values.firstOrNull { !it.isUnknown }) != null
}
