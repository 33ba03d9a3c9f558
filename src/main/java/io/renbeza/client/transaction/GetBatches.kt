/*
 * Requests the list of batches through a transaction manager. The one call method builds an
 * anonymous action that is both a CappedListAction wrapping the caller's callback and a
 * GetBatches. It hands that action to canRequest with the optional request code and returns the
 * Boolean canRequest gives back. No onSuccess is written here, so delivering results rests on
 * CappedListAction.
 */
package io.renbeza.client.transaction

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Batch
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle3.canRequest
import io.renbeza.client.meta.dispatch.CappedListAction
import io.renbeza.client.meta.dispatch.buildMessage
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest

/**
 * Returns the batches.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
public interface GetBatches : TransactionAction<List<Batch>> {
    public companion object Caller : Action.Caller {

        /**
         * Returns the batches.
         * @param manager Transaction manager the request is sent through.
         * @param requestCode Optional client code.
         * @param callback Invoked on completion.
         */
        @AnyThread @JvmStatic @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
        public fun call(
                manager: TransactionManager,
                requestCode: Long? = null,
                @HandledThread callback: CallerCallback<List<Batch>>,
        ): Boolean = manager.canRequest(requestCode, object : CappedListAction<Batch>(callback), GetBatches {
            // Only delegates to CappedListAction, so failures reach the callback solely through
            // that class.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                super<CappedListAction>.onFailure(manager, request, failure)
            }

            override fun onRequest(request: Request) {
                // The base class sees the request before the caller's onRequest is invoked.
                super.onRequest(request)
                callback.onRequest(request)
            }

            override fun toString(): String {
                // Only the call name and request code go into the message, with no further
                // details.
                return this.buildMessage("GetBatches.call", requestCode)
            }
        })
    }
}
