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
import io.renbeza.client.domain.Receipt
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle3.canRequest
import io.renbeza.client.meta.dispatch.buildMessage
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest

/**
 * Returns the receipt of the transaction with the given [requestId].
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
public interface GetReceipt : TransactionAction<Receipt> {

    /** The request id to search for. */
    public val requestId: String

    /**
     * call returns the Boolean from canRequest, not a Request.
     */
    public companion object Caller : Action.Caller {

        /**
         * Returns the receipt of the transaction with the given [requestId].
         * @param manager Transaction manager the request is sent through.
         * @param requestId The request id to search for.
         * @param locale The locale in which to return receipts, null for default.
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
                @HandledThread callback: CallerCallback<Receipt>,
        ): Boolean = manager.canRequest(requestCode, object : GetReceipt, RequestHandlerOnRequest {
            override val requestId: String = requestId
            // The result is nullable and goes to the callback as is, with a null failure.
            override fun onSuccess(request: Request, result: Receipt) { callback.invoke(result, null) }
            // The callback always gets a null receipt on failure. Unlike CancelTransaction, no
            // partial result is taken from the failure and super.onFailure is not called.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) { callback.invoke(null, failure) }
            override fun onRequest(request: Request) { callback.onRequest(request) }
            // The log text shows a null locale as "default".
            override fun toString(): String = this.buildMessage("GetReceipt.call", requestCode, "request-id: $requestId; locale: ${locale ?: "default"}")
        }) { request, options, transactionOptions -> applyCardHolderLocale(locale, request, options, transactionOptions) }

        internal fun applyCardHolderLocale(locale: Locale?, request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?) {
            // The locale is set only when both it and the transaction options are non-null. A null
            // locale keeps whatever cardHolderLocale was already there.
            locale?.takeIf { transactionOptions != null }?.let { transactionOptions?.cardHolderLocale = locale }
        }
    }
}
