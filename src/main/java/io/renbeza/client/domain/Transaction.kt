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
    fun getTerminalId(): String?

    /**
     * Returns the identifier of the store that this transaction was done at.
     */
    fun getStoreId(): Long

    /**
     * Returns the store that this transaction was done at or null if not found.
     */
    fun getStore(): Store?

    /**
     * Returns the store identifier used by the acquirer to identify the store.
     */
    fun getAcquirerStoreId(): String?

    /**
     * Returns the type of this transaction.
     */
    fun getType(): TransactionType

    /**
     * Returns the origin of this transaction.
     */
    fun getOrigin(): Tier

    /**
     * Returns the entity of this transaction.
     */
    fun getEntity(): Entity

    /**
     * Returns the transaction state.
     */
    fun getState(): TransactionState

    /**
     * Returns the requested amount.
     */
    fun getAmount(): Amount

    /**
     * Returns the scheme of this transaction or null if unknown.
     */
    fun getScheme(): Scheme?

    /**
     * Returns the partial PAN or null if none.
     */
    fun getPartialPan(): String?

    /**
     * Returns the application identifier that processed this transaction.
     */
    fun getAid(): Aid

    /**
     * Returns the acquirer or null if none.
     */
    fun getAcquirer(): Acquirer?

    /**
     * Returns the processor of this transaction.
     */
    fun getProcessor(): PaymentProcessor?

    /**
     * Returns the digital receipt token or null if none.
     */
    fun getReceiptToken(): ReceiptToken?

    /**
     * Returns the digital receipt identifier or null if none.
     */
    fun getReceiptId(): ReceiptToken?

    /**
     * Returns the receipt or null if none.
     */
    fun getReceipt(): Receipt?

    /**
     * Returns whether a card has been stored.
     */
    fun getCardStored(): Boolean?

    /**
     * Returns the card token if the transaction has card data stored or null if none.
     */
    fun getCardToken(): CardToken?

    /**
     * Returns the loyalty identifier or null if none.
     */
    fun getLoyaltyId(): LoyaltyToken?

    /**
     * Returns the loyalty token or null if none.
     */
    fun getLoyaltyToken(): LoyaltyToken?

    /**
     * Returns the time of creation of this transaction.
     */
    fun getDate(): Long

    /**
     * Returns the age of this transaction in the given time unit.
     */
    fun age(unit: TimeUnit): Long

    /**
     * Returns the tip of this transaction or null if none.
     */
    fun getTip(): Tip?

    /**
     * Returns the surcharge or null if none.
     */
    fun getSurcharge(): Long?

    /**
     * Returns the acquirer audit number.
     */
    fun getAuditNumber(): String

    /**
     * Returns the acquirer batch number.
     */
    fun getBatchNumber(): String

    /**
     * Returns the batch type used or null if unknown.
     */
    fun getBatchType(): BatchType?

    /**
     * Returns the PAR or null if none.
     */
    fun getPar(): String?

    /**
     * Returns the acquirer request identifier.
     */
    fun getRequestId(): String?

    /**
     * Returns the POS reference number or null if none.
     */
    fun getPosReferenceNumber(): String?

    /**
     * Returns the cardholder verification method specified.
     */
    fun getCvm(): TransactionCvm

    /**
     * Returns an additional application data or null if none.
     */
    fun getAppData(): PersistableBundle?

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
