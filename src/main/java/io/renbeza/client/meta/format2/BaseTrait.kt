/*
 * Base for named traits that sort by an integer order but compare equal by name alone. The unknown
 * flag and the order play no part in equality. A trait counts as style only when it is an
 * AlignedTrait. Every other trait counts as plain.
 */
package io.renbeza.client.meta.format2

import kotlin.math.sign

abstract class BaseTrait(val name: String, val order: Int, val unknown: Boolean = false) : Comparable<BaseTrait> {

    override fun compareTo(other: BaseTrait): Int {
        // Only the sign of the difference is returned. For example, order 12 against 160 gives -1.
        // Two traits with the same order compare as 0 even when their names differ.
        return (order - other.order).sign
    }

    val isPlain get() = !isStyle
    val isStyle get() = this is AlignedTrait

    override fun equals(other: Any?): Boolean {
        if (other !is BaseTrait) return false
        if (other === this) return true
        // Equality checks the name only, which keeps it consistent with hashCode.
        return name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    open val isUnknown: Boolean get() = unknown

    /**
     * An unknown trait x prints as "!x", a plain FormatTrait as "(format)", and ItalicTrait as
     * "italic".
     */
    override fun toString(): String = if (isUnknown) "!$name" else if (isPlain) "($name)" else name

    companion object {

        const val PAD_START = "padstart"
        const val PAD_END = "padend"

        const val MASK_START = "maskstart"
        const val MASK_END = "maskend"

        const val SPLIT = "split"
        const val FILL = "fill"

        const val BOLD = "bold"
        const val ITALIC = "italic"
        const val LARGE = "large"
        const val SMALL = "small"
        const val UPPERCASE = "uppercase"
        const val LOWERCASE = "lowercase"
        const val UNDERLINE = "underline"

        const val LEFT = "left"
        const val RIGHT = "right"
        const val CENTRE = "centre"

        const val VAR = "var"
        const val FUN = "fun"
        const val UNKNOWN = "unknown"
        const val LOCALE = "locale"
        const val REMOVE = "remove"

        const val EXCLUDE = "exclude"
        const val INCLUDE = "include"

        const val OPTIONAL = "optional"
        const val MANDATORY = "mandatory"
        const val DEFAULT = "default"
        const val MERGE = "merge"
        const val FORMAT = "format"

    }

}
