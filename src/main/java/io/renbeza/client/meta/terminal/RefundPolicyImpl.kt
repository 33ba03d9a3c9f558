/*
 * Holds a refund policy's processor, linked compatibility and derived flag, with equality over all
 * three values and a short text form.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.RefundPolicy

import java.util.Objects

class RefundPolicyImpl(
    override val processor: PaymentProcessor? = null,
    override val linked: ClientCompatibility? = null,
    override val derived: Boolean

) : RefundPolicy {

    /**
     * Maps a nullable flag: null stays null, true becomes FULL and false becomes NONE.
     */
    constructor(processor: PaymentProcessor?, linked: Boolean?, derived: Boolean) :
            this(processor, if (linked == null) null else if (linked) ClientCompatibility.FULL else ClientCompatibility.NONE, derived)

    override fun equals(other: Any?): Boolean {
        return other is RefundPolicyImpl && (this === other ||
                processor == other.processor && derived == other.derived && linked == other.linked)
    }

    override fun hashCode(): Int {
        return Objects.hash(processor, linked, derived)
    }

    override fun toString(): String {
        // Gives the text of linked, with '*' appended when derived is true; a null linked gives
        // unknown whatever derived is. For example, NONE with derived true gives the text of NONE
        // followed by '*'.
        return linked?.toString()?.plus(if (derived) "*" else "") ?: "unknown"
    }

}
