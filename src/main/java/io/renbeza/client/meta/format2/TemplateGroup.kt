/*
 * Ordered group of child trait sets that also carries its own traits. Iterating the group walks
 * its children in the given order.
 */
package io.renbeza.client.meta.format2

import java.util.LinkedList
import java.util.Objects

open class TemplateGroup(templates: Collection<TraitSet> = emptySet(), vararg traits: BaseTrait)
    : TraitSet(*traits), Iterable<TraitSet> {

    /**
     * Copied into a new list, so later changes to the caller's collection do not show here.
     */
    val templates: List<TraitSet> = LinkedList(templates)

    override fun equals(other: Any?): Boolean {
        return when {
            other !is TemplateGroup -> false
            other === this -> true
            // Groups are equal only when their children match in order and their trait maps match.
            templates != other.templates || traits != other.traits -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(templates, traits)
    }

    final override fun iterator(): Iterator<TraitSet> {
        return templates.iterator()
    }

    override fun toString(): String {
        // With no traits this prints just the child list. Otherwise the trait keys are appended
        // after "+".
        return if (traits.isEmpty()) templates.toString() else "$templates+${traits.keys}"
    }

}
