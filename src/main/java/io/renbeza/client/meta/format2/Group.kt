/*
 * Holds a deduplicated set of templates and an optional template text; toString prints indexed
 * groups bare and wraps non-indexed groups in parentheses.
 */
package io.renbeza.client.meta.format2

/**
 * Group of templates that is either indexed or non-indexed.
 */
class Group(val isIndexed: Boolean = true, templates: Collection<TraitSet> = emptySet(), val template: CharSequence? = null) : TemplateGroup(templates.toSet()) {
    /**
     * Returns the first member that is a Template, or null if there is none.
     */
    fun findTemplate() = templates.firstOrNull { it is Template } as? Template

    override fun toString() = when {
        isIndexed                -> "${if (traits.isEmpty()) "$templates" else "$templates+${traits.keys}"}"
        traits.isEmpty()         -> "($templates)"
        else                     -> "($templates+${traits.keys})"
    }
}
