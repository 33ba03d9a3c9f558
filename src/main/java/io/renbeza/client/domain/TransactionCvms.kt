package io.renbeza.client.domain

/**
 * The cardholder verification methods this client knows; others arrive as unknown methods.
 */
enum class TransactionCvms : TransactionCvm {
    CONSUMER_DEVICE;

    override val unknown: Boolean get() = false
}
