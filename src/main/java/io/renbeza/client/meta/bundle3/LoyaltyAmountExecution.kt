/*
 * Runs one loyalty amount callback as the block that LoyaltyAmountCallback gives to runNamed, with
 * the callback id already reserved. A disposed target is logged and skipped unless the id is the
 * failure callback. Otherwise it times transaction.onAmount with
 * responseHandler.withMessage(packet). In finally, it builds a CallbackRecord from the
 * dispatcher's stored exception and resume state. The record is stored on the request and handler
 * when present, and then the dispatcher raises the exception.
 */
package io.renbeza.client.meta.bundle3

import android.util.Log
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CallbackRecord
import io.renbeza.client.meta.dispatch.NamedHandler
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.dispatch.recordExec
import io.renbeza.client.meta.dispatch.withClientTrace
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.meta.util.isDisposedOr

internal class LoyaltyAmountExecution(
        private val target: Any,
        private val callbackId: Int,
        private val request: RequestImpl?,
        private val processing: Boolean,
        private val handler: NamedHandler?,
        private val actionName: String?,
        private val transaction: LoyaltyTransaction,
        private val callbackRequest: RequestImpl,
        private val token: LoyaltyToken,
        private val responseHandler: ResponseHandler<Amount>,
        private val packet: Packet
) : () -> Unit {

    override fun invoke() {
        // Checked when the block runs, so a target disposed after scheduling is skipped.
        val disposed = target.isDisposedOr(false)
        // callback 110 is still dispatched once disposed
        if (disposed && callbackId != CallbackIds.CALLBACK_ON_FAILURE) {
            val dispatcher = CallbackDispatcher.instance
            val logger = dispatcher.logger
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                val name = target.toString()
                // With no request, the target's toString stands in as the id in the message.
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

        // A null request leaves the id untracked, and no exec record is stored on a request later.
        request?.callbackCodes?.add(callbackId)

        val stamp = System.currentTimeMillis()
        try {
            // callbackRequest, not target or the nullable request, is what the transaction sees.
            transaction.onAmount(callbackRequest, token, responseHandler.withMessage(packet))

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
            // handler is null when the dispatcher's handler was not a NamedHandler; then no stats
            // are kept.
            if (handler != null) {
                handler.execStats.addRecord(record)
            }

            // Called after the records are written, so a failing callback still leaves its record.
            dispatcher.raiseSuppressed(callbackId, throwable, suppress)
        }
    }
}
