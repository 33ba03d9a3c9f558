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

/**
 * The card data the payment app reports while a card transaction runs (before its result): the
 * card's AID and the acquirer AID configured for it, the verification method, the transaction
 * type, the scheme and the batch the transaction goes into.
 */
internal class CardDetails(
    override val aid: Aid,
    override val acquirerAid: AcquirerAid,
    val cvm: TransactionCvm,
    val type: TransactionType,
    val scheme: Scheme?,
    val batchNumber: String?
) : CardData {

    override val consumerDevice: Boolean get() = cvm == TransactionCvms.CONSUMER_DEVICE

    override fun equals(other: Any?): Boolean =
        other is CardDetails && aid == other.aid && acquirerAid == other.acquirerAid && cvm == other.cvm &&
            type == other.type && scheme == other.scheme && batchNumber == other.batchNumber

    override fun hashCode(): Int = Objects.hash(aid, acquirerAid, cvm, type, scheme, batchNumber)

    override fun toString(): String = "$aid: ${acquirerAid.processor}"
}
