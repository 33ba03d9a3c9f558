package io.renbeza.client.domain

import io.renbeza.client.meta.ShortLived

/**
 * Data about a payment card.
 */
@ShortLived
interface CardData {

    /**
     * Whether the card was presented by a consumer device.
     */
    val consumerDevice: Boolean

    /**
     * Returns the application id (AID) of the card in use for a payment.
     */
    val aid: Aid

    /**
     * Returns the acquirer AID of the card.
     */
    val acquirerAid: AcquirerAid

    /**
     * Equality, hash code and text are declared on the interface as part of the card data
     * contract.
     */
    override fun equals(other: Any?): Boolean

    /**
     * Implementations should keep this consistent with equals.
     */
    override fun hashCode(): Int

    override fun toString(): String

}
