/*
 * State identified by name and negation flag; equals and hashCode are written by hand over the
 * same two fields the data class uses.
 */
package io.renbeza.client.meta.format2

/**
 * Named [Template.State2] that can be explicitly negated, shown as *!name* when negated.
 */
data class NamedState(override val name: String, private val negated: Boolean) : Template.State2 {

    override val isNegated: Boolean
        get() = negated

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedState) return false
        return name == other.name && negated == other.negated
    }

    override fun hashCode(): Int {
        // A negated state and a plain state with the same name differ by one in their hash.
        return name.hashCode() * 31 + if (negated) 1 else 0
    }

    override fun toString(): String {
        return if (negated) "!$name" else name
    }
}
