package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import java.util.Currency

/**
 * A batch details.
 *
 * @property batchNumber the batch number
 * @property amount the total amount
 * @property surcharges the total amount of surcharges
 * @property tips the total amount of tips
 * @property date the date of the batch
 * @property currency the currency of the transactions
 * @property batchType the type of batch
 */
interface Batch : Comparable<Batch>, Output {

    val batchNumber: String
    /**
     * A total amount, with its own currency alongside the currency below.
     */
    val amount: Amount
    /**
     * Surcharges and tips may be null when a batch carries no such total.
     */
    val surcharges: Amount?
    val tips: Amount?
    val date: Long
    val currency: Currency
    /**
     * Nullable, since BatchType.of(String) returns null for a blank type.
     */
    val batchType: BatchType?

    override fun compareTo(other: Batch): Int

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int

    override fun toString(): String
}
