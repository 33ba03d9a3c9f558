package io.renbeza.client.transaction

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle3.requestTransaction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.meta.dispatch.SignalingAction
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest

/**
 * Cancels a transaction: the one with the given request id, or the latest one
 * if no request id is specified.
 */
@DelicateRenbezaApi
@Require(privileges = [Privileges.CANCELLATION])
public interface CancelTransaction : TransactionAction<Transaction> {

    /** Request id of the transaction to cancel, null for the latest. */
    public val requestId: String?

    public companion object Caller : Action.Caller {

        /**
         * Cancels the transaction with the given request id, or the latest one.
         * @param manager Transaction manager the request is sent through.
         * @param requestId Request id of the transaction to cancel, null for the latest.
         * @param locale Card holder locale, null for default.
         * @param process Whether the request is processed; true by default.
         * @param requestCode Optional client code.
         * @param callback Invoked on completion.
         * @return The request, or null.
         */
        @WorkerThread
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CANCELLATION])
        public fun call(
            manager: TransactionManager,
            requestId: String? = null,
            locale: Locale? = null,
            process: Boolean? = true,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>,
        ): Request? {
            // The trailing lambda sets the card holder locale on the transaction options. process
            // is passed through as given, and the default is true.
            return manager.requestTransaction(requestCode, process,
                    object : SignalingAction<Transaction>(), CancelTransaction, RequestHandlerOnRequest {

                // A null value means the latest transaction. toString shows it as "latest".
                override val requestId: String? = requestId

                // On success the failure argument is always null.
                override fun onSuccess(request: Request, result: Transaction) {
                    callback.invoke(result, null)
                }

                // super.onFailure runs before the caller is told. The callback then gets any
                // Transaction the failure holds, together with the failure itself.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    super<SignalingAction>.onFailure(manager, request, failure)
                    callback.invoke(failure.get(Transaction::class.java), failure)
                }

                override fun onRequest(request: Request) {
                    callback.onRequest(request)
                }

                override fun toString(): String {
                    // The log text shows a null request id as "latest" and a null locale as
                    // "default".
                    return this.buildMessage("CancelTransaction.call", requestCode, "request-id: ${this.requestId ?: "latest"}; locale: ${locale ?: "default"}")
                }
            }) { request, options, transactionOptions -> applyCardHolderLocale(locale, request, options, transactionOptions) }
        }

        internal fun applyCardHolderLocale(locale: Locale?, request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?) {
            // The locale is written only when both it and the transaction options are non-null. A
            // null locale leaves any existing cardHolderLocale unchanged.
            locale?.takeIf {
                transactionOptions != null }?.let { transactionOptions?.cardHolderLocale = locale }
        }
    }
}
