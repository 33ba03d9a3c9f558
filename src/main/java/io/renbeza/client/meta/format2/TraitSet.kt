package io.renbeza.client.meta.format2

import java.util.SortedMap

/**
 * Base for elements carrying traits, keyed and sorted by trait name.
 */
sealed class TraitSet(vararg traits: BaseTrait) {
    /**
     * Traits with the same name collapse, the last one given winning; keys iterate in name order.
     */
    val traits: SortedMap<String, BaseTrait> = traits.associateBy { it.name }.toSortedMap()
    
    fun getTrait(name: String) = traits[name]

    /**
     * Left wins over right, and right over centre, when several are present.
     */
    fun findAlignment() = getTrait("left") ?: getTrait("right") ?: getTrait("centre")
    
    fun hasTrait(name: String) = getTrait(name) != null
    
    fun hasTrait(trait: BaseTrait) = hasTrait(trait.name)
}
