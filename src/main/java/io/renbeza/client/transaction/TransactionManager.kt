/*
 * Declares the transaction manager, which accepts transaction actions and exposes their request
 * options as TransactionRequestOptions. It checks cancellability through a chain of overloads that
 * fill in default arguments. The companion's call extension requests an action and then processes
 * the created request.
 */
package io.renbeza.client.transaction

import androidx.annotation.AnyThread
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestState
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import kotlin.jvm.JvmStatic

interface TransactionManager : Manager<TransactionAction<*>> {

    /**
     * Requests the given [action]; the [callback] is given the created request.
     */
    @AnyThread
    override fun requestFor(action: TransactionAction<*>, requestCode: Long?, @HandledThread callback: RequestHandlerOnRequest): Boolean

    @AnyThread
    override fun options(request: Request): TransactionRequestOptions

    /**
     * Checks whether the given [transaction] can be cancelled.
     */
    @AnyThread
    @DelicateRenbezaApi
    fun cancellable(transaction: Transaction): String? = cancellable(transaction, false)

    /**
     * Each shorter overload fills in one argument and delegates to the next: latest becomes false,
     * time becomes System.currentTimeMillis, and cardPresent becomes true.
     */
    @AnyThread
    @DelicateRenbezaApi
    fun cancellable(transaction: Transaction, latest: Boolean): String? =
        cancellable(transaction, latest, System.currentTimeMillis())

    @AnyThread
    @DelicateRenbezaApi
    fun cancellable(transaction: Transaction, latest: Boolean, time: Long): String? =
        cancellable(transaction, latest, time, true)

    /**
     * Only this overload has no default body, so every implementation must supply it.
     */
    @AnyThread
    @DelicateRenbezaApi
    fun cancellable(transaction: Transaction, latest: Boolean, time: Long, cardPresent: Boolean): String?

    @AnyThread
    override fun process(request: Request): Boolean

    companion object Caller {

        @JvmStatic
        @AnyThread
        fun <A> TransactionManager.call(action: A, requestCode: Long? = null): Boolean
            where A : TransactionAction<*>, A : RequestHandler {
            // Returns requestFor's result, and the lambda runs when the created request is handed
            // back.
            return requestFor(action, requestCode) {
                // Only a request still in CREATED is processed, and this lambda leaves a request
                // in any other state untouched.
                if (it.state == RequestState.CREATED) {
                    it.process()
                }
            }
        }

    }

}
