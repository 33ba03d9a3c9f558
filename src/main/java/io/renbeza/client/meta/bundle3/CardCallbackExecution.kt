/*
 * Delivers card data to the request's CardTransactionAction as one dispatched callback. invoke
 * reserves a callback id from the dispatcher. It then either hands the work to runNamed inside a
 * CardDataExecution or runs it inline on the current thread. Inline runs add the id to
 * callbackCodes and time the onCardData call. In finally, they store a CallbackRecord on the
 * request and in the handler's stats before the dispatcher raises any stored exception. A disposed
 * request gets a warning log instead, unless the id is the failure callback.
 */
package io.renbeza.client.meta.bundle3

import android.util.Log
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CallbackNameLookup
import io.renbeza.client.meta.dispatch.CallbackRecord
import io.renbeza.client.meta.dispatch.ClientHolder
import io.renbeza.client.meta.dispatch.NamedHandler
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.recordExec
import io.renbeza.client.meta.dispatch.withClientTrace
import io.renbeza.client.meta.terminal.CardInfo
import io.renbeza.client.meta.util.runNamed
import io.renbeza.client.transaction.CardTransactionAction
import io.renbeza.client.meta.util.isDisposedOr

internal class CardCallbackExecution(private val request: RequestImpl, private val cardInfo: CardInfo) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException if the request's action is not a
        // CardTransactionAction.
        val action = request.action as CardTransactionAction<*>
        val dispatcher = CallbackDispatcher.instance

        // A null id means no callback id could be stored; this is thrown as an
        // IllegalStateException with the current client's trace attached.
        val callbackId = dispatcher.storeCallbackId(dispatcher.callbackId, null)
        if (callbackId == null) {
            val client = ClientHolder.current()
            throw IllegalStateException("!callback").withClientTrace(client)
        }
        val actionName = CallbackNameLookup.nameOf(callbackId, true)
        val dispatchHandler = dispatcher.handler
        val onDispatchThread = dispatcher.isOnDispatchThread(dispatchHandler)
        // processing goes into the CallbackRecord and is true when invoke is not running on the
        // dispatcher's thread.
        val processing = !onDispatchThread
        val handler = dispatchHandler as? NamedHandler
        // Without a NamedHandler, or with thread naming on, the work goes through runNamed;
        // otherwise it runs inline below.
        if (handler == null || handler.threadNaming) {
            // Example: callbackId 7, request id "abc", no NamedHandler, called off the dispatch
            // thread, gives thread id "7-abc" and name "renbeza-thread!". A null request id yields
            // "7-null".
            val threadId = "$callbackId-${request.id}"
            val name = handler?.name ?: "renbeza-thread"
            val threadName = name + (if (!onDispatchThread) "!" else "")
            // The request is passed as target, as request and as callbackRequest, so disposal and records
            // all refer to it.
            runNamed(threadId, threadName,
                    block = CardDataExecution(request, callbackId, request, processing, handler, actionName, action, request, cardInfo))
            return
        }

        // Disposal is read once, and the same value goes into the record even if the request is
        // disposed during onCardData.
        val disposed = request.isDisposedOr(false)
        // callback 110 is still dispatched once disposed
        if (!disposed || callbackId == CallbackIds.CALLBACK_ON_FAILURE) {
            request.callbackCodes.add(callbackId)

            val stamp = System.currentTimeMillis()
            try {
                action.onCardData(request, cardInfo.type, cardInfo)

            } catch (e: Throwable) {
                // handed to the dispatcher, which reports it once the exec record is written
                CallbackDispatcher.instance.storeException(e to false)
            } finally {
                val current = CallbackDispatcher.instance
                val (throwable, suppress) = current.takeException()
                val resumed = current.isResumed

                // disposed can only be true here when callbackId is the failure callback, since
                // other disposed cases skip this branch.
                val record = CallbackRecord(callbackId, stamp, "exec", resumed, processing, disposed, throwable)
                // After the record is stored, the id added before the call is removed from the
                // collection that recordExec returns.
                request.recordExec(record).remove(callbackId)
                // handler is non-null here because the null case went through runNamed and
                // returned.
                handler.execStats.addRecord(record)

                // Raised last, so both records exist even when the callback threw; suppress comes
                // from the stored pair, which the catch above sets to false.
                current.raiseSuppressed(callbackId, throwable, suppress)
            }
            return
        }

        val logger = dispatcher.logger
        if (logger != null && logger.isEnabledAt(Log.WARN)) {
            val name = request.toString()
            // A null request id falls back to the request's toString, so the message always names
            // the request.
            val id = request.id ?: name
            val message = "!dispatch: $actionName ~ $id"
            val client = dispatcher.client
            val entry = logger.event(IllegalStateException(message).withClientTrace(client),
                    "Cannot dispatch, disposed: %s ~ %s", *arrayOf<Any?>(actionName, name))
            if (entry != null) {
                logger.log(logger.tag, Log.WARN, entry)
            }
        }
    }
}
