/*
 * Style trait at order 600 that holds a text value. A blank value throws IllegalArgumentException
 * named underline.
 */
package io.renbeza.client.meta.format2

class UnderlineTrait(override val value: String) : AlignedTrait(UNDERLINE, 600), ValueHolder<String> {

    val text get() = value

    init {
        if (text.isBlank()) throw IllegalArgumentException(name)
    }

    override fun toString(): String {
        return "${super.toString()}=${value}"
    }

}
