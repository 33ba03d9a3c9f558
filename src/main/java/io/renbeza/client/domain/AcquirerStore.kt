package io.renbeza.client.domain

/**
 * A user-friendly abstraction of the acquirer store.
 *
 * @property id ID
 * @property acquirerStoreId the acquirer store ID
 * @property processor the processor, or null if none
 */
interface AcquirerStore {
    val id: Long
    val acquirerStoreId: String
    /**
     * May be null; Acquirer.processor never is.
     */
    val processor: PaymentProcessor?
}
