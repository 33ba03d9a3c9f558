/*
 * Represents a payment service provider keyed by id, with at most one cached instance per id;
 * providers compare by id alone.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.notAvailable
import java.util.concurrent.ConcurrentHashMap

internal class PaymentServiceProviderImpl private constructor(override val id: String, override val name: String?) : PaymentServiceProvider {

    companion object ProviderFactory {
        private val cache = ConcurrentHashMap<String, PaymentServiceProviderImpl>(4, 1f)
        fun getOrCreate(id: String, name: String? = null): PaymentServiceProviderImpl {
            // The first call for an id fixes its name and later names are ignored; a name that
            // notAvailable rejects is stored as null.
            return cache.getOrPut(id) { PaymentServiceProviderImpl(id, if (name.notAvailable()) null else name) }
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (other !is PaymentServiceProviderImpl) return false
        if (this === other) return true
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = id

}
