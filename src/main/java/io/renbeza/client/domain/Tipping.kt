package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * Describes how something may be tipped.
 */
abstract class Tipping protected constructor(

        /**
         * Returns the origin of the tipping options.
         */
        val origin: Tier?,

        /**
         * Returns the employee reference responsible for the tip.
         */
        val employeeReference: String?

) {

    /**
     * The factory picks the subtype by arguments: no variant gives remote options, a variant gives
     * local options.
     */
    companion object Factory {

        /**
         * Returns tipping off.
         */
        @JvmStatic
        fun off(): TippingOff {
            // Always the same shared instance, so callers may compare it by identity.
            return TippingOff
        }

        /**
         * Creates a new tipping options with given [employeeReference].
         */
        @JvmStatic
        fun of(employeeReference: String? = null): TippingRemoteOptions {
            return TippingRemoteOptions(employeeReference)
        }

        /**
         * Creates a new tipping options with given [variant], maximum [highTip] and optional
         * [percentages].
         */
        @JvmOverloads
        @JvmStatic
        fun of(variant: TippingVariant, highTip: Double = 100.0, percentages: List<Double>? = null, employeeReference: String? = null): TippingLocalOptions {
            return TippingLocalOptions(variant, highTip, percentages, employeeReference)
        }

    }

    /**
     * Derived once from origin, e.g. origin LOCAL gives "LOCAL_OPTIONS" and a null origin gives
     * "OFF". Subclass hashCode and toString depend on this value.
     */
    val name = if (origin == null) "OFF" else "${origin.name}_OPTIONS"

    /**
     * Returns the origin of the tipping options.
     */
    @Deprecated("As of 1.6.1, use origin", ReplaceWith("origin"))
    val tier = origin

    override fun toString(): String {
        return name
    }

}
