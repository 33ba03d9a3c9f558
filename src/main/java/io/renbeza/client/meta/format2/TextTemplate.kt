/*
 * Literal text piece with traits, where null text becomes the empty string.
 */
package io.renbeza.client.meta.format2

import java.util.Objects

class TextTemplate(text: CharSequence?, vararg traits: BaseTrait) : TraitSet(*traits) {

    var text: String = text?.toString() ?: ""

    constructor(vararg traits: BaseTrait) : this("", *traits)

    override fun hashCode(): Int {
        return Objects.hash(text, traits)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other !is TextTemplate -> false
            other === this -> true
            // Equality and hashCode both use the text and the trait map.
            text != other.text || traits != other.traits -> false
            else -> true
        }
    }

    override fun toString(): String {
        // For example, "ab" with no traits prints 'ab'. With traits, their keys are appended after
        // "+".
        return if (traits.isEmpty()) "'$text'" else "'$text'+${traits.keys}"
    }

}
