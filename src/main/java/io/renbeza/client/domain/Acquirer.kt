package io.renbeza.client.domain

/**
 * An acquirer is a payment institution used to process transactions in a [PaymentProcessor].
 */
interface Acquirer {

    /**
     * The ID of this acquirer, if any.
     */
    val id: String?

    /**
     * The name of this acquirer.
     */
    val name: String

    /**
     * Never null here, unlike AcquirerStore.processor.
     */
    val processor: PaymentProcessor

    /**
     * The acquirer store ID.
     */
    val acquirerStoreId: String

    /**
     * The acquirer terminal ID.
     */
    val acquirerTerminalId: String
}
