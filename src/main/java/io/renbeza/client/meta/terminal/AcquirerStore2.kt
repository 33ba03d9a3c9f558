package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.AcquirerStore
import io.renbeza.client.domain.PaymentProcessor

/**
 * An acquirer store of a store as the payment app describes it: its row [id], its [processor] and
 * its acquirer store id, which defaults to the row id when the payment app sends none; one of a
 * store's acquirer stores may be marked as the default.
 */
internal class AcquirerStore2(
    override val id: Long,
    override val processor: PaymentProcessor?,
    acquirerStoreId: String?,
    private val default: Boolean
) : AcquirerStore {

    override val acquirerStoreId: String = acquirerStoreId ?: id.toString()

    fun isDefault(): Boolean = default

    override fun equals(other: Any?): Boolean =
        other is AcquirerStore2 && id == other.id && acquirerStoreId == other.acquirerStoreId && processor == other.processor

    override fun hashCode(): Int = acquirerStoreId.hashCode()

    override fun toString(): String = "$acquirerStoreId: ${processor ?: "?"}${if (default) " (default)" else ""}"
}
