package io.renbeza.client.meta.bundle3

internal object CardPlaceholderMatcher : (String?) -> Boolean {
    /**
     * Null never matches; any text that contains the card placeholder prefix does.
     */
    override fun invoke(p1: String?): Boolean = p1 != null && p1.contains("@{card")
}
