/*
 * Runs one card-data callback as the block that CardCallbackExecution gives to runNamed, with the
 * callback id already reserved. When target is disposed and the id is not the failure callback, it
 * logs a warning and skips the action. Otherwise it times onCardData and, in finally, builds a
 * CallbackRecord from the dispatcher's stored exception and resume state. The record is stored on
 * the request and handler when they are present, and then the dispatcher raises the exception.
 */
package io.renbeza.client.meta.bundle3

import android.util.Log
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CallbackRecord
import io.renbeza.client.meta.dispatch.NamedHandler
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.recordExec
import io.renbeza.client.meta.dispatch.withClientTrace
import io.renbeza.client.meta.terminal.CardInfo
import io.renbeza.client.transaction.CardTransactionAction
import io.renbeza.client.meta.util.isDisposedOr

internal class CardDataExecution(
        private val target: Any,
        private val callbackId: Int,
        private val request: RequestImpl?,
        private val processing: Boolean,
        private val handler: NamedHandler?,
        private val actionName: String?,
        private val action: CardTransactionAction<*>,
        private val callbackRequest: RequestImpl,
        private val cardInfo: CardInfo
) : () -> Unit {

    override fun invoke() {
        // Disposal is checked when the block runs, not when it was built, so a target disposed in
        // between is skipped.
        val disposed = target.isDisposedOr(false)
        // callback 110 is still dispatched once disposed
        if (disposed && callbackId != CallbackIds.CALLBACK_ON_FAILURE) {
            val dispatcher = CallbackDispatcher.instance
            val logger = dispatcher.logger
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                val name = target.toString()
                // With no request, the target's toString serves as the id in the message.
                val id = request?.id ?: name
                val message = "!dispatch: $actionName ~ $id"
                val client = dispatcher.client
                val entry = logger.event(IllegalStateException(message).withClientTrace(client),
                        "Cannot dispatch, disposed: %s ~ %s", *arrayOf<Any?>(actionName, name))
                if (entry != null) {
                    logger.log(logger.tag, Log.WARN, entry)
                }
            }
            return
        }

        // With a null request the id is not tracked, and no exec record is stored on a request
        // later.
        request?.callbackCodes?.add(callbackId)

        val stamp = System.currentTimeMillis()
        try {
            // The card type is passed apart from cardInfo, and callbackRequest is the request the action
            // sees, not target.
            action.onCardData(callbackRequest, cardInfo.type, cardInfo)

        } catch (e: Throwable) {
            // handed to the dispatcher, which reports it once the exec record is written
            CallbackDispatcher.instance.storeException(e to false)
        } finally {
            val dispatcher = CallbackDispatcher.instance
            val (throwable, suppress) = dispatcher.takeException()
            val resumed = dispatcher.isResumed

            // disposed can only be true here for the failure callback, since other disposed cases
            // returned above.
            val record = CallbackRecord(callbackId, stamp, "exec", resumed, processing, disposed, throwable)
            if (request != null) {
                request.recordExec(record).remove(callbackId)
            }
            // handler is null when the dispatcher's handler was not a NamedHandler, and then no
            // stats are kept.
            if (handler != null) {
                handler.execStats.addRecord(record)
            }

            // Called after both records are written, so a failing callback still leaves its
            // record.
            dispatcher.raiseSuppressed(callbackId, throwable, suppress)
        }
    }
}
