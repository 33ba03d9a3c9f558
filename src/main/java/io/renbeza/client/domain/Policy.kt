package io.renbeza.client.domain

/**
 * A policy that may define a payment [processor], either explicitly or derived.
 *
 * @see RefundPolicy
 */
interface Policy {

    /**
     * The processor used for this [Policy] or `null` if no processor can be assumed.
     */
    val processor: PaymentProcessor?

    /**
     * Is `true` if the [processor] is derived and `false` otherwise.
     */
    val derived: Boolean
}
