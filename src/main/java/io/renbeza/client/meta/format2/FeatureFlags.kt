/*
 * Locale trait holding a java Locale. Underscores become hyphens before Locale.forLanguageTag, so
 * 'en_US' reads as 'en-US'; a blank tag throws.
 */
package io.renbeza.client.meta.format2

import java.util.Locale

class FeatureFlags(languageTag: String) : BaseTrait("locale", 5), ValueHolder<Any> {
    val locale: Locale

    init {
        if (languageTag.isBlank()) throw IllegalArgumentException()
        locale = Locale.forLanguageTag(languageTag.replace("_", "-"))
    }

    override val value: Any get() {
        return locale
    }


    override fun toString(): String {
        return super.toString() + "=" + locale
    }
}
