/*
 * Holds the card and transaction details read for one payment: the application ids, the cardholder
 * verification method, the transaction type, and an optional scheme and partial PAN. Two instances
 * are equal only when all six values match, and the hash is built from the same six values.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.AcquirerAid
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionCvms
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.processor
import java.util.Objects

internal class CardInfo(

    override val aid: Aid,
    override val acquirerAid: AcquirerAid,
    val cvm: TransactionCvm,
    val type: TransactionType,
    val scheme: Scheme?,
    val partialPan: String?
    
) : CardData {
    
    override val consumerDevice: Boolean get() = cvm == TransactionCvms.CONSUMER_DEVICE
    
    override fun equals(other: Any?): Boolean {
        if (other !is CardInfo) return false
        if (this === other) return true
        return type == other.type && cvm == other.cvm && aid == other.aid && acquirerAid == other.acquirerAid && scheme == other.scheme && partialPan == other.partialPan
    }
    
    override fun hashCode(): Int = Objects.hash(type, aid, acquirerAid, cvm, scheme, partialPan)
    
    /**
     * Shows the aid and the processor derived from the acquirer aid, and leaves out cvm, type,
     * scheme and PAN.
     */
    override fun toString(): String = "$aid: ${acquirerAid.processor}"
    
}
