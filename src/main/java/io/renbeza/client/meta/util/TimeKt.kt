/*
 * Wall-clock helpers; toDisplayString is null for untimed occurrences and otherwise formats
 * through ServerTime.
 */
package io.renbeza.client.meta.util

fun now(): Long {
    return System.currentTimeMillis()
}

fun Occurrence<*>.toDisplayString(): String? {
    val millis = getTimeMillis() ?: return null
    return ServerTime.formatter.formatMillis(millis)
}
