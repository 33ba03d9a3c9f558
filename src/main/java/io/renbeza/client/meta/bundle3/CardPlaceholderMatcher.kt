/*
 * Reports whether text contains the literal @{card marker; null gives false.
 */
package io.renbeza.client.meta.bundle3

internal object CardPlaceholderMatcher : (String?) -> Boolean {
    override fun invoke(text: String?): Boolean = text != null && text.contains("@{card")
}
