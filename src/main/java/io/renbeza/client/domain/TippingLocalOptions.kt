package io.renbeza.client.domain

import io.renbeza.client.Tier
import java.util.Collections

/**
 * Describes how a transaction may be tipped using the local payment system.
 */
class TippingLocalOptions @JvmOverloads constructor(

        /**
         * Returns the variant of the tipping options.
         */
        val variant: TippingVariant,

        /**
         * Returns the maximum tip percentage that may be requested.
         */
        val highTip: Double = 100.0,

        /**
         * Returns an immutable sorted list of zero or more distinct percentages or null if none.
         */
        percentages: List<Double>? = null,

        /**
         * Returns the employee reference responsible for the tip.
         */
        employeeReference: String? = null

) : Tipping(Tier.LOCAL, employeeReference) {

    /**
     * Returns an immutable sorted list of zero or more distinct percentages or null if none.
     */
    val percentages: List<Double>? = percentages?.toSortedSet()?.toList()?.let { Collections.unmodifiableList(it) }

    /**
     * The type check precedes the identity check, so a null or a different subclass is rejected at
     * once. The percentages compared are the normalised ones, so [15.0, 10.0, 10.0] equals [10.0,
     * 15.0].
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TippingLocalOptions) return false
        if (this === other) return true
        return variant == other.variant
                && highTip == other.highTip
                && percentages == other.percentages
                && employeeReference == other.employeeReference
    }

    override fun hashCode(): Int {
        // Hashing only the name keeps hashCode consistent with equals, since equal options always
        // share the name; all local options therefore fall in one bucket.
        return name.hashCode()
    }

    override fun toString(): String {
        // A null list is left out entirely, e.g. "LOCAL_OPTIONS:[TIP_AFTER_TAP; 100.0]", while a
        // list adds "; [10.0, 15.0]".
        val percentages = if (percentages == null) "" else "; $percentages"
        return "$name:[$variant; $highTip$percentages]"
    }

}
