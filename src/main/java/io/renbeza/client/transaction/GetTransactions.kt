package io.renbeza.client.transaction

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle3.canRequest
import io.renbeza.client.meta.dispatch.CappedListAction
import io.renbeza.client.meta.dispatch.buildMessage
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest

/**
 * Get transactions.
 *
 * _NB:_ This action can return a very large response.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
interface GetTransactions : TransactionAction<List<Transaction>> {

    /**
     * Optional, include only transactions with the given batch number.
     */
    val batchNumber: String?

    /**
     * Optional, include only transactions with this origin (all transactions if both this and
     * [entity] are null).
     */
    val origin: Tier?

    /**
     * Optional, include only transactions related to this entity (all transactions if both this
     * and [origin] are null).
     */
    val entity: Entity?

    @Suppress("unused")
    companion object Caller : Action.Caller {
        /**
         * Maximum number of transactions returned.
         */
        const val TRANSACTION_LIMIT: Int = 1000

        /**
         * Make a request to perform this action.
         *
         * If it returns `true` wait for the callback to receive the result.
         *
         * _NB_ This action can return a very large response.
         */
        @Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
        @JvmStatic
        @AnyThread
        @JvmOverloads
        fun call(
            manager: TransactionManager,
            batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<List<Transaction>>
        ): Boolean = manager.canRequest(requestCode,
            object : CappedListAction<Transaction>(callback, TRANSACTION_LIMIT), GetTransactions {
                // Values are captured once when the call is made, so the action always reports the
                // arguments it was created with.
                override val batchNumber: String? = batchNumber // nullable
                override val origin: Tier? = origin // nullable
                override val entity: Entity? = entity // nullable
                // The base class handles the request first; the caller callback is told only
                // afterwards, so it sees the request in the state the base class left it.
                override fun onRequest(request: Request) {
                    super.onRequest(request)
                    callback.onRequest(request)
                }
                // Adds nothing to the base class; failures reach the callback only through what
                // the base class does with them.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    super<CappedListAction>.onFailure(manager, request, failure)
                }
                // The entity takes precedence over the origin in this description, so the origin
                // is shown only when no entity is set. With no filters the text ends
                // "batch-number: none; origin: any".
                override fun toString(): String = buildMessage("GetTransactions.call", requestCode, buildString {
                    append("batch-number: ").append(batchNumber ?: "none").append("; ")
                    if (entity != null) append("entity: ").append(entity)
                    else append("origin: ").append(origin ?: "any")
                })
            })
    }

}
