package io.renbeza.client.transaction

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import java.util.Locale
import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Deprecated alias of [CancelTransaction].
 */
@Deprecated(message = "As of 1.6.1, use CancelTransaction", replaceWith = ReplaceWith("CancelTransaction"))
public interface CancellationTransaction : CancelTransaction {

    /**
     * Every argument goes unchanged to CancelTransaction.Caller.call. Defaults, privileges and the
     * returned Request match it exactly, so callers can switch without any change in behaviour.
     */
    @Deprecated(message = "As of 1.6.1, use CancelTransaction.Caller", replaceWith = ReplaceWith("CancelTransaction.Caller"))
    public companion object Caller : Action.Caller {

        /**
         * Cancels the transaction with the given request id, or the latest one,
         * via [CancelTransaction.Caller.call].
         *
         * @param manager Transaction manager the request is sent through.
         * @param process Whether the request is processed; true by default.
         * @param requestCode Optional client code.
         * @param callback Invoked on completion.
         * @return The request, or null.
         */
        @WorkerThread @JvmStatic @JvmOverloads
        @Require(privileges = [Privileges.CANCELLATION])
        public fun call(
                manager: TransactionManager,
                requestId: String? = null,
                locale: Locale? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread callback: CallerCallback<Transaction>
        ): Request? = CancelTransaction.Caller.call(manager, requestId, locale, process, requestCode, callback)

    }
}
