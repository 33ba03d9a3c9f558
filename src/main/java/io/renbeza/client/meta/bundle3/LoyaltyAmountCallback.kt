/*
 * Delivers a loyalty amount request to the request's LoyaltyTransaction as one dispatched
 * callback. invoke reserves a callback id from the dispatcher. It then either passes a
 * LoyaltyAmountExecution to runNamed or runs onAmount inline on the current thread. Inline runs
 * track the id in callbackCodes and time the call. In finally, they write a CallbackRecord to the
 * request and the handler's stats before the dispatcher raises any stored exception. A disposed
 * request is only logged as a warning, unless the id is the failure callback.
 */
package io.renbeza.client.meta.bundle3

import android.util.Log
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CallbackNameLookup
import io.renbeza.client.meta.dispatch.CallbackRecord
import io.renbeza.client.meta.dispatch.ClientHolder
import io.renbeza.client.meta.dispatch.NamedHandler
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.dispatch.recordExec
import io.renbeza.client.meta.dispatch.withClientTrace
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.util.runNamed
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.meta.util.isDisposedOr

internal class LoyaltyAmountCallback(private val request: RequestImpl, private val token: LoyaltyToken, private val responseHandler: ResponseHandler<Amount>, private val packet: Packet) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException if the request's action is not a LoyaltyTransaction.
        val transaction = request.action as LoyaltyTransaction
        val dispatcher = CallbackDispatcher.instance

        // A null id means no callback id could be stored; this is thrown with the current client's
        // trace attached.
        val callbackId = dispatcher.storeCallbackId(dispatcher.callbackId, null)
        if (callbackId == null) {
            val client = ClientHolder.current()
            throw IllegalStateException("!callback").withClientTrace(client)
        }
        val actionName = CallbackNameLookup.nameOf(callbackId, true)
        val dispatchHandler = dispatcher.handler
        val onDispatchThread = dispatcher.isOnDispatchThread(dispatchHandler)
        // processing goes into the CallbackRecord and is true when invoke runs off the
        // dispatcher's thread.
        val processing = !onDispatchThread
        val handler = dispatchHandler as? NamedHandler
        // A missing NamedHandler also takes this path, using "renbeza-thread" as the name.
        if (handler == null || handler.threadNaming) {
            // Example: callbackId 12, request id "r1", a NamedHandler named "pos" with
            // threadNaming on, on the dispatch thread, gives thread id "12-r1" and name "pos". Off
            // that thread the name is "pos!".
            val threadId = "$callbackId-${request.id}"
            val name = handler?.name ?: "renbeza-thread"
            val threadName = name + (if (!onDispatchThread) "!" else "")
            // The request fills target, request and callbackRequest, so every check and record uses the
            // same object.
            runNamed(threadId, threadName,
                    block = LoyaltyAmountExecution(request, callbackId, request, processing, handler, actionName, transaction, request, token, responseHandler, packet))
            return
        }

        // Read once; the same value is written into the record even if disposal happens during
        // onAmount.
        val disposed = request.isDisposedOr(false)
        // callback 110 is still dispatched once disposed
        if (!disposed || callbackId == CallbackIds.CALLBACK_ON_FAILURE) {
            request.callbackCodes.add(callbackId)

            val stamp = System.currentTimeMillis()
            try {
                // The transaction receives responseHandler.withMessage(packet), not
                // responseHandler itself.
                transaction.onAmount(request, token, responseHandler.withMessage(packet))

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
                // The id added before the call is removed from the collection that recordExec
                // returns, after the record is stored.
                request.recordExec(record).remove(callbackId)
                // handler is non-null here because the null case went through runNamed and
                // returned.
                handler.execStats.addRecord(record)

                // Raised only after both records are written, so a throwing transaction still
                // leaves its record.
                current.raiseSuppressed(callbackId, throwable, suppress)
            }
            return
        }

        val logger = dispatcher.logger
        if (logger != null && logger.isEnabledAt(Log.WARN)) {
            val name = request.toString()
            // A null request id falls back to the request's toString for the message.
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
