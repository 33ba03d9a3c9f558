package io.renbeza.client.domain

/**
 * The transaction states this client knows; states it does not know arrive as unknown states.
 * Only PROCESSING is not final.
 */
enum class TransactionStates(private val isFinal: Boolean) : TransactionState {
    PROCESSING(false),
    COMPLETED(true),
    DECLINED(true),
    CANCELLED(true),
    FAILED(true);

    override fun getName(): String = name

    override fun getFinal(): Boolean = isFinal

    override fun getUnknown(): Boolean = false
}
