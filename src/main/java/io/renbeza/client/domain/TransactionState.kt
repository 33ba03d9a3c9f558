package io.renbeza.client.domain

/**
 * Describes a POS transaction state.
 */
interface TransactionState {

    /**
     * Returns the name of this transaction state.
     */
    val name: String

    /**
     * Returns a descriptive string of this transaction state.
     */
    override fun toString(): String

    /**
     * Returns whether this POS transaction state is final.
     */
    val final: Boolean

    /**
     * Returns whether this transaction state is unknown.
     */
    val unknown: Boolean

}
