/*
 * Formats list-like values in alternate mode as a shortened bracketed list: the first and last
 * elements around "..", with the size prefixed when the list is long. All other cases fall back to
 * toString().
 */
package io.renbeza.client.meta.logging

import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.ValueFormatter
import java.util.Locale

@Suppress("UNUSED_PARAMETER")
class LimitedListFormatter(maxShown: Int = 4, val array: (Any) -> List<*>?) : ValueFormatter {

    /**
     * Rounded up to an even number, then raised to at least 4. For example, 5 gives 6, and 1 gives
     * 2 and then 4.
     */
    val maxShown = maxShown
        .let { if (it % 2 == 1) it + 1 else it }
        .coerceAtLeast(4)
    
    /**
     * With maxShown 4 and ten elements a0..a9, half is 2, giving "[a0,a1,..,a8,a9]". Twelve or
     * more elements get a size prefix such as "12:[". The ".." is always written, so three
     * elements give "[a0,a1,..,a2]" and an empty list gives "[..]".
     */
    override fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String {
        if (alternate) {
            array(value)?.let { list ->
                val size = list.size
                val half = size.coerceAtMost(maxShown) / 2
                var formatted =
                    if (size < maxShown * 3) "["
                    else "$size:["
                
                for (i in 0 until size.coerceAtMost(maxShown) - half) {
                    formatted += "${list[i]},"
                }
                
                formatted += ".."
                
                for (i in half - 1 downTo 0) {
                    formatted += ",${list[size - i - 1]}"
                }
                
                formatted += "]"
                return formatted
            }
        }
        return value.toString()
    }
    
    override fun toString(): String {
        return "[$maxShown]"
    }
    
}
