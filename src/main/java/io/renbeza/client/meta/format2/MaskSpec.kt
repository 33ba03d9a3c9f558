/*
 * Pairs an optional pad or mask character with a non-negative width; instances come from the named
 * factories, from parsed text or from the constructor directly.
 */
package io.renbeza.client.meta.format2

/**
 * Specification for padding/masking.
 */
class MaskSpec constructor(val mask: Char?, val width: Int) {
    companion object {
        const val DEFAULT_MASK = '*'

        @JvmStatic
        fun ofMask(mask: Char, unmaskedChars: Int) = MaskSpec(mask, unmaskedChars)
        @JvmStatic
        fun ofUnmasked(unmaskedChars: Int) = MaskSpec(null, unmaskedChars)
        @JvmStatic
        fun ofPad(pad: Char, width: Int) = MaskSpec(pad, width)
        @JvmStatic
        fun ofWidth(width: Int) = MaskSpec(null, width)

        /**
         * Parses either digits only as a width, a quoted character followed by a width (*'x'12*)
         * or a single character followed by a width (*x12*).
         */
        @JvmStatic
        fun parse(charAndWidth: String?): MaskSpec {
            // A null input throws NullPointerException here, before the try, so it is not wrapped.
            charAndWidth!!
            return try {
                when {
                    charAndWidth.isDigits()                      -> MaskSpec(null, charAndWidth.toInt())
                    // The quoted form needs at least one width digit after the closing quote, so
                    // "'x'12" gives mask x and width 12.
                    charAndWidth[0] == '\'' && charAndWidth.length > 3 && charAndWidth[2] == '\'' -> {
                        MaskSpec(charAndWidth[1], charAndWidth.drop(3).toInt())
                    }
                    else                                         -> {
                        // The unquoted form turns "x12" into mask x and width 12; "'x'" also lands
                        // here and then fails on the width.
                        MaskSpec(charAndWidth[0], charAndWidth.drop(1).toInt())
                    }
                }
            } catch (e: IllegalArgumentException) {
                // NumberFormatException is an IllegalArgumentException, so bad widths propagate
                // unchanged, while other errors, such as an index out of range, are wrapped.
                throw e
            } catch (e: Exception) {
                throw IllegalArgumentException(charAndWidth, e)
            }
        }
    }

    init {
        // Rejects negative widths, including parsed ones: "x-1" reaches this check with width -1.
        if (width < 0) throw IllegalArgumentException("$width != $mask")
    }

    /**
     * Shows "def" when there is no character, for example "def=12".
     */
    override fun toString(): String = "${mask ?: "def"}=$width"
}
