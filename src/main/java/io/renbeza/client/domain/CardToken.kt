package io.renbeza.client.domain

import io.renbeza.client.meta.ShortLived

/**
 * Tokenized card.
 */
@ShortLived
interface CardToken {

    /**
     * Returns the payment service provider (PSP) of this token.
     */
    val paymentServiceProvider: PaymentServiceProvider

    /**
     * Returns the payment service provider of this token.
     */
    val provider: PaymentServiceProvider

    /**
     * The token.
     */
    val token: String

    /**
     * Same contract as CardData: equality, hash code and text are part of the interface.
     */
    override fun equals(other: Any?): Boolean

    /**
     * Overload with a case flag; it does not override Any.equals, so hash-based collections never
     * call it.
     */
    fun equals(other: Any?, ignoreCase: Boolean): Boolean

    override fun hashCode(): Int

    override fun toString(): String

}
