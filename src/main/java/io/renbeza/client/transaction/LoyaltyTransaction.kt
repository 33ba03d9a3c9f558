/*
 * Declares a purchase paid with a loyalty token and a static entry point that starts it. The entry
 * point builds an anonymous action from the caller's arguments and passes it to requestTransaction
 * on the manager, together with the request code and process flag. The action forwards the amount
 * query to the supplied LoyaltyTransactionOnAmount. It forwards request, card-data, abort, success
 * and failure events to the caller's callback. The returned Request is whatever requestTransaction
 * gives back, and it may be null.
 */
package io.renbeza.client.transaction

import androidx.annotation.AnyThread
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
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.bundle3.requestTransaction
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onAbort
import io.renbeza.client.onCardData
import io.renbeza.client.onRequest

/**
 * Purchase paid with a loyalty token.
 */
@Require(privileges = [Privileges.PURCHASE])
interface LoyaltyTransaction : CardTransactionAction<Transaction>, LoyaltyTransactionOnAmount {

    /**
     * Amount to purchase.
     */
    val amount: Amount

    /**
     * Optional, card scheme.
     */
    val scheme: Scheme?

    /**
     * Optional, a POS reference to link this transaction to a local system.
     */
    val posReferenceNumber: String?

    val storeCard: StoreCard?

    /**
     * Optional, whether surcharge is applied.
     */
    val surcharge: Boolean?

    val tipping: Tipping?

    @HandledThread
    override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                          @AnyThread callback: Action.Callback<Amount>)

    /**
     * Empty default, so an implementation that ignores card data only has to supply onAmount; the
     * anonymous object in call overrides it to forward to the caller's callback.
     */
    @HandledThread
    override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
    }

    @Suppress("unused")
    companion object Caller : Action.Caller {
        /**
         * Purchase from a loyalty token.
         *
         * To be invoked from a worker thread. Wait for the callback to receive the result.
         */
        @Require(privileges = [Privileges.PURCHASE])
        @JvmStatic
        @WorkerThread
        @JvmOverloads
        fun call(
            manager: TransactionManager,
            amount: Amount, scheme: Scheme? = null, posReferenceNumber: String? = null,
            @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
            surcharge: Boolean? = null, tipping: Tipping? = null,
            process: Boolean? = true,
            requestCode: Long? = null,
            @HandledThread onAmount: LoyaltyTransactionOnAmount,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request? = manager.requestTransaction(requestCode, process,
            object : SignalingAction<Transaction>(),
                LoyaltyTransaction,
                RequestHandlerOnRequest, RequestHandlerOnAbort {
                // These properties are fixed when the object is built, so the values sent with the
                // request and shown by toString are the arguments given to call.
                override val amount: Amount = amount
                override val scheme: Scheme? = scheme // nullable
                override val posReferenceNumber: String? = posReferenceNumber // nullable
                override val storeCard: StoreCard? = storeCard // nullable
                override val surcharge: Boolean? = surcharge // nullable
                override val tipping: Tipping? = tipping // nullable
                // Passes the aborted flag and the optional failure on unchanged.
                override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) =
                    callback.onAbort(request, aborted, failure)
                // The callback parameter here shadows the outer result callback. The one handed to
                // the onAmount argument is therefore the amount callback supplied with the
                // request, not the caller's CallerCallback.
                override fun onAmount(
                    request: Request,
                    @ShortLived loyaltyToken: LoyaltyToken,
                    @AnyThread callback: Action.Callback<Amount>
                ) = onAmount.onAmount(request, loyaltyToken, callback)
                // On success the caller receives the transaction with a null failure, which is how
                // it tells success from failure.
                override fun onSuccess(request: Request, result: Transaction) =
                    callback.invoke(result, null)
                // SignalingAction's own failure handling runs before the caller is told, so the
                // caller sees the result only after that handling is done.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    super<SignalingAction>.onFailure(manager, request, failure)
                    // The transaction passed along is whatever failure.get returns for the
                    // Transaction class. It is sent together with the failure itself, so the
                    // caller gets both.
                    callback.invoke(failure.get(Transaction::class.java), failure)
                }
                override fun onRequest(request: Request) = callback.onRequest(request)
                override fun onCardData(
                    request: Request,
                    type: TransactionType,
                    cardData: CardData
                ) = callback.onCardData(request, type, cardData)
                // Builds a one-line description for messages. A null scheme shows as "default" and
                // a null POS reference as "none", while store card, surcharge and tipping are left
                // out when null. For example, amount A with every option null gives "amount: A;
                // scheme: default; pos-ref-number: none".
                override fun toString(): String = buildMessage("LoyaltyTransaction.call", requestCode, buildString {
                    append("amount: ").append(amount)
                    append("; scheme: ").append(scheme ?: "default")
                    append("; pos-ref-number: ").append(posReferenceNumber ?: "none")
                    if (storeCard != null) {
                        append("; store-card: ").append(storeCard)
                    }
                    if (surcharge != null) {
                        append("; surcharge: ").append(surcharge)
                    }
                    if (tipping != null) {
                        append("; tipping: ").append(tipping)
                    }
                })
            })
    }

}
