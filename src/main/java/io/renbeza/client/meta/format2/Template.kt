package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.BatchStatus
import java.util.Objects

/**
 * Template ties a name and a set of states to some traits.
 *
 * The states are kept in two sets:
 *
 * * Batch status states ([indexedStates])
 * * Any other [State2] ([plainStates])
 *
 * Without a name, [DEFAULT_NAME] is used.
 */
class Template(name: String?, states: Set<State2>, vararg traits: BaseTrait) : TraitSet(*traits) {

    companion object {
        const val DEFAULT_NAME = "DEFAULT"
    }

    /**
     * Null becomes DEFAULT_NAME, so a template built without a name compares equal to one
     * explicitly named "DEFAULT".
     */
    var name = name ?: DEFAULT_NAME

    /**
     * Batch status states are split out here and kept in input order; an empty input gives two
     * empty sets.
     */
    val indexedStates: Set<BatchStatus> = states.filterIsInstanceTo<BatchStatus, MutableSet<BatchStatus>>(LinkedHashSet())

    val plainStates: Set<State2> = states.filterTo(LinkedHashSet()) { it !is BatchStatus }

    /**
     * Builds a template with no states, only a name and traits.
     */
    constructor(name: String? = null, vararg traits: BaseTrait) : this(name, emptySet(), *traits)

    /**
     * Returns whether [state] is contained in this template.
     */
    fun containsState(state: State2?) = hasState(state)

    /**
     * Hashes the same four parts that equals compares, so equal templates always hash alike.
     */
    override fun hashCode() = Objects.hash(name, indexedStates, plainStates, traits)

    override fun equals(other: Any?): Boolean {
        if (other is Template) {
            return (other === this) || !(name != other.name ||
                                          indexedStates != other.indexedStates ||
                                          plainStates != other.plainStates ||
                                          traits != other.traits)
        }

        return false
    }
    
    /**
     * Empty state sets are left out, e.g. name "A" with one plain state x and no traits gives
     * "A+[x]"; trait names are appended last.
     */
    override fun toString() = when {
        indexedStates.isEmpty() && plainStates.isEmpty() -> name
        indexedStates.isEmpty()                          -> "$name+$plainStates"
        plainStates.isNotEmpty()                         -> "$name+$indexedStates+$plainStates"
        else                                             -> "$name+$indexedStates"
    }.let { if (traits.isEmpty()) it else "$it+${traits.keys}" }
    
    interface State2 {
        val isNegated: Boolean
        val name: String
    }
}
