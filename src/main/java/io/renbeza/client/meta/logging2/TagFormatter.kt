/*
 * Builds a tag from a prefix and the segments of a second tag, and memoizes each result in a
 * concurrent map. registerAlias puts entries straight into that map, and format checks the raw tag
 * there before it checks the composite key.
 */
package io.renbeza.client.meta.logging2

import java.util.concurrent.ConcurrentHashMap

class TagFormatter {

    @JvmField
    val cache: MutableMap<String, String> = ConcurrentHashMap(6)
    override fun toString(): String = cache.toString()

    fun registerAlias(alias: String, tagMade: String) = cache.let { it.put(alias, tagMade); Unit }

    // Segments containing upper-case letters contribute only those letters, lower-cased.
    @JvmOverloads
    fun format(tagPre: String, tagFor: String?, tagSeparator: String = TAG_SEPARATOR): String =
            if (tagFor.isNullOrBlank()) tagPre else cache[tagFor] ?: cache[cacheKey(tagPre, tagFor, tagSeparator)] ?:
            try {
                // For example, format("app", "NetClient-cache") gives "app-nc-cache", and an empty
                // prefix adds no leading separator.
                var result = tagPre
                tagFor.split(tagSeparator).forEach {
                    if (result.isNotEmpty()) result += tagSeparator
                    var minusculiseCamelOrSnake = false
                    for (c in it) {
                        if (c.isUpperCase()) {
                            result += c.lowercaseChar()
                            minusculiseCamelOrSnake = true
                        }
                    }
                    if (!minusculiseCamelOrSnake) result += it
                }
                result
            } catch (e: Exception) {
                tagPre + tagSeparator + tagFor
            }.also { cache[cacheKey(tagPre, tagFor, tagSeparator)] = it }

    /**
     * The NUL delimiters keep prefix, separator and tag apart, so different inputs do not merge
     * into the same key.
     */
    private fun cacheKey(tagPre: String, tagFor: String, tagSeparator: String): String =
            tagPre + '\u0000' + tagSeparator + '\u0000' + tagFor
}
