/*
 * Records whether loyalty is supported for a processor, as a compatibility level that may be
 * unknown, and whether the policy was derived.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentProcessor
import java.util.Objects

internal class LoyaltyPolicyImpl(
                             
    override val processor: PaymentProcessor? = null, 
    override val supported: ClientCompatibility? = null, 
    override val derived: Boolean
                       
) : LoyaltyPolicy {

    /**
     * A Boolean support flag becomes FULL when true and NONE when false, and stays null when
     * unknown.
     */
    constructor(supported: Boolean?, processor: PaymentProcessor? = null, derived: Boolean)
            : this(processor, supported?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }, derived)

    override fun equals(other: Any?): Boolean {
        if (other !is LoyaltyPolicyImpl) return false
        if (this === other) return true
        return processor == other.processor && derived == other.derived && supported == other.supported
    }

    override fun hashCode(): Int = Objects.hash(processor, supported, derived)
    
    /**
     * An unknown level prints as "unknown" even when the policy is derived; otherwise a derived
     * policy gets a trailing *.
     */
    override fun toString(): String = when (supported) {
        null -> "unknown"
        else -> "$supported" + if(derived) "*" else ""
    }

}
