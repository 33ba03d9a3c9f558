package io.renbeza.client.transaction

import androidx.annotation.WorkerThread

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.SignalingAction

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onAbort
import io.renbeza.client.onCardData
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle3.requestTransaction
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * Action for making a payment transaction, with the amount given up front or late.
 */
@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
interface PaymentTransaction : CardTransactionAction<Transaction> {

    /** The amount being charged, or null for a late amount. **/
    val amount: Amount?

    /** Identification of transaction, to be provided by the POS. **/
    val posReferenceNumber: String? get() = null

    /** Preferred scheme, or null for the default. **/
    val scheme: Scheme? get() = null

    /** How the card is to be stored, if at all. **/
    val storeCard: StoreCard? get() = null

    /** Whether to apply a surcharge to this transaction. **/
    val surcharge: Boolean? get() = null

    /** Optional data for tipping **/
    val tipping: Tipping? get() = null

    companion object {

        /** Singleton object for calling this action. **/
        @JvmField val caller = Caller
    }

    /** Logic for calling this action. **/
    object Caller : Action.Caller {

        /**
         * @param manager where this action is being requested.
         * @param amount the amount being charged, or null for a late amount.
         * @param scheme preferred scheme, or null for the default.
         * @param posReferenceNumber identification of transaction, to be provided by the POS.
         * @param storeCard how the card is to be stored, if at all.
         * @param surcharge whether to apply a surcharge to this transaction.
         * @param tipping optional data for tipping.
         * @param process whether the transaction is to be processed (default true).
         * @param requestCode the request code used for this action, if any.
         * @param callback to be invoked.
         * @return the request made, if any.
         */
        @Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
        @JvmStatic @WorkerThread
        @JvmOverloads fun call(manager: TransactionManager, amount: Amount?, scheme: Scheme? = null, posReferenceNumber: String? = null, @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null, surcharge: Boolean? = null, tipping: Tipping? = null, process: Boolean? = true, requestCode: Long? = null, @HandledThread callback: CallerCallback<Transaction?>) = manager.requestTransaction(requestCode, process, object : SignalingAction<Transaction>(), PaymentTransaction, RequestHandlerOnRequest, RequestHandlerOnAbort {

            // Fixed from the call arguments when the request is built. A null amount means the
            // amount is given late rather than up front.
            override val amount = amount

            override val scheme = scheme

            override val posReferenceNumber = posReferenceNumber

            override val storeCard = storeCard

            override val surcharge = surcharge

            override val tipping = tipping

            // A success always reports a null failure alongside the transaction.
            override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

            // Abort, card-data and request events are handed to ClientUtil with the same callback,
            // so these outcomes reach the caller through one function.
            override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) = callback.onAbort(request, aborted, failure)

            override fun onCardData(request: Request, type: TransactionType, cardData: CardData) = callback.onCardData(request, type, cardData)

            // The base handler runs first and its result is discarded. The callback then gets
            // whatever transaction the failure carries, which may be null, together with the
            // failure itself.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = super<SignalingAction>.onFailure(manager, request, failure).let { callback(failure[Transaction::class.java], failure) }

            override fun onRequest(request: Request) = callback.onRequest(request)

            // A null amount, scheme or reference is shown as "late", "default" or "none".
            // Store-card, surcharge and tipping are left out entirely when null, so the message
            // lists only what was asked for.
            override fun toString() = buildMessage("PaymentTransaction.call", requestCode,
                "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-number: ${posReferenceNumber ?: "none"}${if (storeCard != null) "; store-card: $storeCard" else ""}${if (surcharge != null) "; surcharge: $surcharge" else ""}${if (tipping != null) "; tipping: $tipping" else ""}")
        })

    }
}
