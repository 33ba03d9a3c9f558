package io.renbeza.client.domain

/**
 * The transaction types this client knows; others arrive as unknown types.
 */
enum class TransactionTypes : TransactionType {
    PURCHASE,
    REFUND;

    override val unknown: Boolean get() = false

    override fun toString(): String = name
}
