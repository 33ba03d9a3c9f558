package io.renbeza.client.transaction

import androidx.annotation.AnyThread

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.Tier
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onAbort
import io.renbeza.client.onCardData
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle3.canRequest
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * Action for processing a pending transaction.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
interface ProcessPendingTransaction : CardTransactionAction<Transaction> {
    /**
     * Identification of the pending request to process, or null for the first one.
     */
    val requestId: String?

    companion object {

        /** Singleton object for calling this action. **/
        @JvmField val caller = Caller
    }

    /** Logic for calling this action. **/
    object Caller : Action.Caller {

        /**
         * @param manager where this action is being requested.
         * @param requestId optional identification of the pending request, or null for the first one.
         * @param receipt optional tier to set as receipt in the transaction request options.
         * @param requestCode the request code used for this action, if any.
         * @param callback to be invoked.
         */
        @Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
        @JvmStatic @AnyThread
        @JvmOverloads fun call(manager: TransactionManager, requestId: String? = null, receipt: Tier? = null, requestCode: Long? = null, @HandledThread callback: CallerCallback<Transaction?>) = manager.canRequest(requestCode, object : ProcessPendingTransaction, RequestHandlerOnRequest, RequestHandlerOnAbort {

            // Null selects the first pending request rather than a specific one.
            override val requestId = requestId

            // The result may be null and is passed on unchanged, always with a null failure.
            override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

            override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) = callback.onAbort(request, aborted, failure)

            override fun onCardData(request: Request, type: TransactionType, cardData: CardData) = callback.onCardData(request, type, cardData)

            // Unlike a payment, a failure here never hands back a transaction. The callback always
            // gets null with the failure, and no base handler is invoked first.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

            override fun onRequest(request: Request) = callback.onRequest(request)

            // A null request id is shown as "first" and a null receipt as "no".
            override fun toString() = buildMessage("ProcessPendingTransaction.call", requestCode,
                "request-id: ${requestId ?: "first"}; receipt: ${receipt ?: "no"}")
        }, { _, _, options ->
            // Set the receipt tier on the transaction request options when both are given.
            if (receipt != null && options != null) {
                // The receipt tier is only written when both the receipt and the options are
                // non-null. Otherwise the options are left unchanged.
                options.receipt = receipt
            }
        })
    }
}
