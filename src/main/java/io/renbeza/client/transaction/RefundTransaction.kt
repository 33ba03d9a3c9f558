/*
 * Defines a refund action that carries an optional amount, scheme and POS reference number, plus a
 * static call that wraps them in an anonymous action and passes it to the manager's
 * requestTransaction. That object acts as the action and as its own request and abort handler. It
 * forwards every lifecycle event (request, card data, success, abort, failure) to the single
 * caller callback.
 */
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
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.meta.bundle3.requestTransaction
import io.renbeza.client.onAbort
import io.renbeza.client.onCardData
import io.renbeza.client.onRequest
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
interface RefundTransaction : CardTransactionAction<Transaction> {

    /**
     * A null amount is logged as "late" by the call's toString.
     */
    val amount: Amount?
    val scheme: Scheme? get() = null
    val posReferenceNumber: String? get() = null

    companion object Caller : Action.Caller {

        @JvmStatic
        @JvmOverloads
        @WorkerThread
        @Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
        fun call(
            manager: TransactionManager,
            amount: Amount?,
            scheme: Scheme? = null,
            posReferenceNumber: String? = null,
            process: Boolean? = true,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request? {
            // process defaults to true and requestCode to null, and both pass unchanged to
            // requestTransaction, whose Request? result is returned as is.
            return manager.requestTransaction(requestCode, process, object : SignalingAction<Transaction>(), RefundTransaction, RequestHandlerOnRequest, RequestHandlerOnAbort {

                // The overrides capture the call's arguments once, when the action object is
                // created.
                override val amount: Amount? = amount
                override val scheme: Scheme? = scheme
                override val posReferenceNumber: String? = posReferenceNumber

                override fun toString(): String {
                    // With every value null, the message body reads "amount: late; scheme:
                    // default; pos-ref-number: none".
                    return buildMessage(
                        "RefundTransaction.call", requestCode,
                        "amount: ${amount ?: "late"}; " +
                        "scheme: ${scheme ?: "default"}; " +
                        "pos-ref-number: ${posReferenceNumber ?: "none"}"
                    )
                }

                override fun onSuccess(request: Request, result: Transaction) {
                    // A null failure tells the callback that this invoke is a success.
                    callback.invoke(result, null)
                }

                override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
                    callback.onAbort(request, aborted, failure)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    // The base SignalingAction handling runs first, and only then is the caller
                    // notified.
                    super<SignalingAction>.onFailure(manager, request, failure)
                    // The callback gets whatever the failure yields for the Transaction class,
                    // along with the failure itself.
                    callback.invoke(failure[Transaction::class.java], failure)
                }

                override fun onRequest(request: Request) {
                    callback.onRequest(request)
                }

                override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
                    callback.onCardData(request, type, cardData)
                }

            })
        }

    }

}
