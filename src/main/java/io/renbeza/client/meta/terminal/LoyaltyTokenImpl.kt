/*
 * Carries a loyalty token read from a card, together with its scheme, partial PAN and application
 * ids.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.AcquirerAid
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import java.util.Objects

internal class LoyaltyTokenImpl(

    override val token: String, 
    override val scheme : Scheme, 
    override val partialPan : String, 
    override val aid : Aid, 
    override val acquirerAid: AcquirerAid?
    
) : LoyaltyToken {

    // The payment app hands out no separate loyalty id with the token.
    override val id: String? get() = null

    /**
     * Equality and hash use only token, scheme, partial PAN and aid, so two tokens that differ
     * only in acquirerAid count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is LoyaltyTokenImpl) return false
        if (this === other) return true
        return scheme == other.scheme && partialPan == other.partialPan && aid == other.aid && token == other.token
    }

    override fun hashCode(): Int = Objects.hash(token, scheme, partialPan, aid)
    
    override fun toString(): String = "$token-$scheme"
    
}
