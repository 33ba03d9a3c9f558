package io.renbeza.client.domain

/**
 * Transaction cardholder verification method.
 */
interface TransactionCvm {

    /**
     * Returns the name of this cvm.
     */
    val name: String

    /**
     * Returns a descriptive string of this cvm.
     */
    override fun toString(): String

    /**
     * Returns whether this cvm is unknown.
     */
    val unknown: Boolean

}
