package io.renbeza.client.domain

import io.renbeza.client.meta.ShortLived

/**
 * Holds a receipt [token] along with its [id] and issuing [scheme].
 *
 * @see [ReceiptId]
 */
@ShortLived
interface ReceiptToken : ReceiptId {

    /**
     * The receipt id, if any.
     */
    val id: String?

    /**
     * The issuing scheme.
     */
    val scheme: Scheme

    /**
     * The receipt token.
     */
    val token: String

    /**
     * ReceiptToken redeclares equality, so implementations must keep hashCode consistent with
     * equals.
     */
    override fun hashCode(): Int

    override fun equals(other: Any?): Boolean
}
