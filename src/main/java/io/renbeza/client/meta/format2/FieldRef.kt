/*
 * References either a field's name or its value, together with traits; equality and hashing cover
 * the field, isValue and the trait map.
 */
package io.renbeza.client.meta.format2

import java.util.Objects

class FieldRef @JvmOverloads constructor(field: String? = null, isValue: Boolean = false, vararg traits: BaseTrait) : TraitSet(*traits) {
    
    var isValue: Boolean = isValue
    
    var field: String = field ?: ""
        set(value) {
            // Drops a leading "FIELD_" in any case, so "field_amount" becomes "amount"; the value
            // given to the constructor skips this setter and is kept as passed.
            field = if (value.startsWith("FIELD_", ignoreCase = true)) value.drop(6) else value
        }
    
    override fun hashCode() = Objects.hash(field, isValue, traits)
    
    override fun equals(other: Any?): Boolean {
        if (other is FieldRef) {
            return (other === this) || !(isValue != other.isValue || 
                                            field != other.field ||
                                            traits != other.traits)
        }
        return false
    }

    /**
     * Renders, for example, "amount.value+[bold]" when traits exist, or just "amount.value" when
     * there are none.
     */
    override fun toString() = "$field.${if (isValue) "value" else "name"}"
        .let { if (traits.isEmpty()) it else "$it+${traits.keys}" }
}
