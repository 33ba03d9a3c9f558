package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility

/**
 * A policy for refund operations.
 *
 * @see PaymentProcessor
 */
interface RefundPolicy : Policy {

    /**
     * States whether a refund requires or may optionally be associated with a purchase, if known.
     */
    val linked: ClientCompatibility?
}
