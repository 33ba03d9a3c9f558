package io.renbeza.client.domain

/**
 * The transaction states this client knows; states it does not know arrive as unknown states.
 * Only PROCESSING is not final.
 */
enum class TransactionStates(override val final: Boolean) : TransactionState {
    PROCESSING(false),
    COMPLETED(true),
    DECLINED(true),
    CANCELLED(true),
    FAILED(true);

    override val unknown: Boolean get() = false
}
