/*
 * Pairs a card token string with the payment service provider that issued it; equality can
 * optionally ignore the token's letter case.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.CardToken
import java.util.Locale

internal class CardTokenImpl(override val token: String, override val provider: PaymentServiceProviderImpl) : CardToken {

    override val paymentServiceProvider: PaymentServiceProviderImpl get() = provider
    
    override fun equals(other: Any?): Boolean = equals(other, ignoreCase = false)
    
    /**
     * Hashing the lowercased token gives tokens that are equal under either case mode the same
     * hash, and the provider is left out of the hash.
     */
    override fun hashCode(): Int = token.lowercase(Locale.US).hashCode()

    override fun equals(other: Any?, ignoreCase: Boolean): Boolean {
        if (other !is CardTokenImpl) return false
        if (this === other) return true
        return provider == other.provider && token.equals(other.token, ignoreCase)
    }

    override fun toString(): String = "$token:$provider"

}
