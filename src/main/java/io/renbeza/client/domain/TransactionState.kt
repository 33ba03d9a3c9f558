package io.renbeza.client.domain

/**
 * Describes a POS transaction state.
 */
interface TransactionState {

    /**
     * Returns the name of this transaction state.
     */
    fun getName(): String

    /**
     * Returns a descriptive string of this transaction state.
     */
    override fun toString(): String

    /**
     * Returns whether this POS transaction state is final.
     */
    fun getFinal(): Boolean

    /**
     * Returns whether this transaction state is unknown.
     */
    fun getUnknown(): Boolean

}
