package io.renbeza.client.domain

import android.os.PersistableBundle
import io.renbeza.client.Entity
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.Tier
import java.util.concurrent.TimeUnit

/**
 * Represents a payment transaction.
 */
interface Transaction : Pos, Output, Comparable<Transaction> {

    /**
     * Returns the unique identifier of the point of sale.
     */
    val terminalId: String?

    /**
     * Returns the identifier of the store that this transaction was done at.
     */
    val storeId: Long

    /**
     * Returns the store that this transaction was done at or null if not found.
     */
    val store: Store?

    /**
     * Returns the store identifier used by the acquirer to identify the store.
     */
    val acquirerStoreId: String?

    /**
     * Returns the type of this transaction.
     */
    val type: TransactionType

    /**
     * Returns the origin of this transaction.
     */
    val origin: Tier

    /**
     * Returns the entity of this transaction.
     */
    val entity: Entity

    /**
     * Returns the transaction state.
     */
    val state: TransactionState

    /**
     * Returns the requested amount.
     */
    val amount: Amount

    /**
     * Returns the scheme of this transaction or null if unknown.
     */
    val scheme: Scheme?

    /**
     * Returns the partial PAN or null if none.
     */
    val partialPan: String?

    /**
     * Returns the application identifier that processed this transaction.
     */
    val aid: Aid

    /**
     * Returns the acquirer or null if none.
     */
    val acquirer: Acquirer?

    /**
     * Returns the processor of this transaction.
     */
    val processor: PaymentProcessor?

    /**
     * Returns the digital receipt token or null if none.
     */
    val receiptToken: ReceiptToken?

    /**
     * Returns the digital receipt identifier or null if none.
     */
    val receiptId: ReceiptToken?

    /**
     * Returns the receipt or null if none.
     */
    val receipt: Receipt?

    /**
     * Returns whether a card has been stored.
     */
    val cardStored: Boolean?

    /**
     * Returns the card token if the transaction has card data stored or null if none.
     */
    val cardToken: CardToken?

    /**
     * Returns the loyalty identifier or null if none.
     */
    val loyaltyId: LoyaltyToken?

    /**
     * Returns the loyalty token or null if none.
     */
    val loyaltyToken: LoyaltyToken?

    /**
     * Returns the time of creation of this transaction.
     */
    val date: Long

    /**
     * Returns the age of this transaction in the given time unit.
     */
    fun age(unit: TimeUnit): Long

    /**
     * Returns the tip of this transaction or null if none.
     */
    val tip: Tip?

    /**
     * Returns the surcharge or null if none.
     */
    val surcharge: Long?

    /**
     * Returns the acquirer audit number.
     */
    val auditNumber: String

    /**
     * Returns the acquirer batch number.
     */
    val batchNumber: String

    /**
     * Returns the batch type used or null if unknown.
     */
    val batchType: BatchType?

    /**
     * Returns the PAR or null if none.
     */
    val par: String?

    /**
     * Returns the acquirer request identifier.
     */
    val requestId: String?

    /**
     * Returns the POS reference number or null if none.
     */
    val posReferenceNumber: String?

    /**
     * Returns the cardholder verification method specified.
     */
    val cvm: TransactionCvm

    /**
     * Returns an additional application data or null if none.
     */
    val appData: PersistableBundle?

    /**
     * Returns whether this transaction is immutable.
     */
    override fun immutable(): Boolean

    /**
     * Returns this transaction as output of the given type or null if none.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun equals(other: Any?): Boolean

    /**
     * Must agree with equals so transactions behave correctly as set members and map keys.
     */
    override fun hashCode(): Int

    /**
     * Implementations should order consistently with equals when transactions are kept in sorted
     * collections.
     */
    override fun compareTo(other: Transaction): Int

    override fun toString(): String

}
