package io.renbeza.client.meta.domain

import io.renbeza.client.domain.AcquirerStore
import io.renbeza.client.domain.PaymentProcessor
import java.util.Objects

/**
 * An acquirer store of a store as the Renbeza app reports it; [primary] marks the store's default
 * acquirer store. Without an acquirer store id of its own it goes by the store's [id].
 */
internal class AcquirerStoreImpl(
    override val id: Long,
    override val processor: PaymentProcessor?,
    acquirerStoreId: String?,
    val primary: Boolean
) : AcquirerStore {

    override val acquirerStoreId: String = acquirerStoreId ?: id.toString()

    override fun equals(other: Any?): Boolean = other is AcquirerStoreImpl && other.id == id &&
        other.processor == processor && other.acquirerStoreId == acquirerStoreId && other.primary == primary

    override fun hashCode(): Int = Objects.hash(id, processor, acquirerStoreId, primary)

    override fun toString(): String = "AcquirerStore[$id, $processor, $acquirerStoreId${if (primary) ", primary" else ""}]"
}
