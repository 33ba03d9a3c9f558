/*
 * Declares a capabilities query action with a single entry point. It sends an anonymous
 * GetCapabilities through manager.sendActionRequest. That object is also the handler: onRequest
 * forwards the created request, and onSuccess or onFailure hand the capabilities or the failure to
 * the caller's CallerCallback.
 */
package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.sendActionRequest
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.onRequest

/**
 * Gets the [client capabilities][Capabilities].
 */
@Require(privileges=[Privileges.CONFIG])
interface GetCapabilities : ConfigAction<Capabilities> {

    /**
     * Unlike ConfigureRenbeza's entry points, this call is annotated AnyThread rather than
     * WorkerThread.
     */
    companion object Caller : Action.Caller {

        /**
         * @see GetCapabilities
         */
        @Require(privileges=[Privileges.CONFIG])
        @AnyThread
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                requestCode: Long? = null,
                @HandledThread
                callback: CallerCallback<Capabilities>): Boolean {

            // Unlike ConfigureRenbeza.call, no process flag is passed, and the caller gets only
            // the Boolean from sendRequest rather than a Request.
            return manager.sendActionRequest(requestCode, object : GetCapabilities, RequestHandlerOnRequest {

                override fun onSuccess(request: Request, result: Capabilities) = callback(result, null)

                // No base failure handling is invoked here; the failure goes straight to the
                // caller with a null result.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                override fun onRequest(request: Request) = callback.onRequest(request)

                // Only the request code appears in the message, as the action carries no other
                // arguments.
                override fun toString() = buildMessage(
                        "GetCapabilities.call",
                        requestCode)

            })
        }
    }

}
