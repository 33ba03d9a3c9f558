package io.renbeza.client.transaction

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle3.canRequest
import io.renbeza.client.meta.dispatch.buildMessage
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest

/**
 * Returns a transaction based on the [requestId] value.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
public interface GetTransaction : TransactionAction<Transaction> {

    /** The request id to search for. */
    public val requestId: String

    public companion object Caller : Action.Caller {

        /**
         * Returns a transaction based on the [requestId] value.
         * @param manager Transaction manager the request is sent through.
         * @param requestId The request id to search for.
         * @param locale The receipt locale, null for no local receipt.
         * @param requestCode Optional client code.
         * @param callback Invoked on completion.
         */
        @AnyThread @JvmStatic @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
        public fun call(
                manager: TransactionManager,
                requestId: String,
                locale: Locale? = null,
                requestCode: Long? = null,
                @HandledThread callback: CallerCallback<Transaction>,
        ): Boolean {
            // This returns the Boolean from canRequest. The lambda sets the receipt tier and
            // locale on the transaction options.
            return manager.canRequest(requestCode, object : GetTransaction, RequestHandlerOnRequest {
                override val requestId = requestId
                // Any null result is passed on as is, with a null failure.
                override fun onSuccess(request: Request, result: Transaction) = callback(result, null)
                // The callback gets a null transaction and the failure. super.onFailure is not
                // called.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)
                override fun onRequest(request: Request) { callback.onRequest(request) }
                // A null locale is logged as "receipt: no", matching the REMOTE tier chosen below.
                override fun toString(): String = this.buildMessage("GetTransaction.call", requestCode, "request-id: $requestId; receipt: ${locale ?: "no"}")
            }) { request, options, transactionOptions -> applyCardHolderLocale(locale, request, options, transactionOptions) }
        }

        internal fun applyCardHolderLocale(locale: Locale?, request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?) {
            // A non-null locale asks for a LOCAL receipt, and null asks for REMOTE. For example,
            // Locale.GERMAN gives LOCAL with cardHolderLocale GERMAN, while null gives REMOTE and
            // clears cardHolderLocale to null. Unlike the other callers, both fields are
            // overwritten whenever options exist.
            transactionOptions?.receipt = locale?.let { Tier.LOCAL } ?: Tier.REMOTE
            transactionOptions?.cardHolderLocale = locale
        }

    }
}
