package io.renbeza.client.domain

/**
 * A tipping variant.
 */
interface TippingVariant {

    /**
     * Returns the name of this variant.
     */
    val name: String

    /**
     * Returns true if the tip percentage pertains to the total or false if it pertains to the tip; or
     * null if this variant is unknown.
     */
    val total: Boolean?

    /**
     * Returns true if the tip is requested before the transaction or false if it is requested post tap;
     * or null if this variant is unknown.
     */
    val beforeTap: Boolean?

    /**
     * Returns a descriptive string of this variant.
     */
    override fun toString(): String

    /**
     * Returns whether this variant is unknown.
     */
    val unknown: Boolean

}
