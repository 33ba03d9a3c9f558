/*
 * Identifies a template by processor, aid and locale. Processor and aid are normalised so that a
 * blank value becomes null and case does not matter, which `equals` and `hashCode` depend on.
 * `withAid` and `withLocale` return the same instance when nothing changes. Otherwise they build
 * through `ofLocale`, which returns `EMPTY` when all three parts are null. Iterating walks
 * `fallbacks`, from the most specific key down to `EMPTY`.
 */
package io.renbeza.client.meta.format

import java.util.Locale
import java.util.Objects

/**
 * An immutable composite 3-tuple identifier for templates that allows for language and processor specialization
 * of templates.
 */
class TemplateId(processor: String? = null, aid: String? = null, val locale: Locale? = null) : Iterable<TemplateId> {

    val processor: String? = processor?.takeIf(String::isNotBlank)?.uppercase()
    val aid: String? = aid?.takeIf(String::isNotBlank)?.uppercase()

    fun withAid(aid: String?): TemplateId {
        val newAid = aid?.takeIf(String::isNotBlank)?.uppercase()
        return if (this.aid == newAid) this else ofLocale(processor, newAid, locale)
    }

    fun withLocale(locale: Locale?): TemplateId =
        if (locale == this.locale) this else ofLocale(processor, aid, locale)

    /**
     * The identifiers to look up, from this one down to the empty identifier.
     */
    val fallbacks: Set<TemplateId> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // The linked set keeps this order and drops repeats. For (POS,null,null) the first three
        // entries are equal, so the set holds only (POS,null,null) and then `EMPTY`.
        linkedSetOf(
            ofLocale(this.processor, this.aid, locale),
            ofLocale(this.processor, this.aid),
            ofLocale(this.processor),
            EMPTY
        )
    }

    override fun equals(other: Any?): Boolean =
        when {
            other !is TemplateId -> false
            other === this -> true
            else -> processor == other.processor && aid == other.aid && locale == other.locale
        }

    override fun hashCode(): Int = Objects.hash(processor, aid, locale)

    override fun toString(): String = "($processor,$aid,$locale)"

    override fun iterator(): Iterator<TemplateId> = fallbacks.iterator()

}
