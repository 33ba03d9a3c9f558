package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * Describes how a transaction may be tipped using the remote payment system.
 */
class TippingRemoteOptions @JvmOverloads constructor(

        /**
         * Returns the employee reference responsible for the tip.
         */
        employeeReference: String? = null

) : Tipping(Tier.REMOTE, employeeReference) {

    override fun equals(other: Any?): Boolean {
        if (other !is TippingRemoteOptions) return false
        if (this === other) return true
        // Only the employee reference is compared because origin, and so the name, is fixed at
        // REMOTE for this type.
        return employeeReference == other.employeeReference
    }

    override fun hashCode(): Int {
        // Matches the equals contract: equal instances always share the constant name, at the cost
        // of every instance hashing alike.
        return name.hashCode()
    }

}
