package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle.sendActionRequest
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * A configuration request to obtain the runtime, as a list of strings.
 *
 * The request requires the [Privileges.CONFIG] privilege.
 *
 * This object can not be used to construct a request; use the [caller], instead.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetRuntime: ConfigAction<List<String>> {

    /**
     * Exposes the Caller object as a static field, so Java code can reach it as GetRuntime.caller.
     */
    companion object {
        @JvmField val caller = Caller
    }

    /**
     * Helper object for calling [GetRuntime] requests.
     */
    object Caller: Action.Caller {

        /**
         * Requests the runtime related to the [Manager] identity.
         *
         * The [callback] is invoked with the result of the operation.
         *
         * The [requestCode] can be used to correlate messages across asynchronous calls.
         *
         * @param manager the manager encapsulating the currently executing identity (either local or remote).
         * @param callback the callback that handles the result of the operation.
         * @param requestCode the custom request code to use for this call.
         * @return true if the request was sent.
         */
        @JvmStatic @JvmOverloads @AnyThread
        @Require(privileges = [Privileges.CONFIG])
        fun call(manager: ConfigManager, requestCode: Long? = null, @HandledThread callback: CallerCallback<List<String>>): Boolean {
            // The anonymous object is both the action that is sent and the handler that receives
            // its outcome, so each request stays paired with its own callback. The return value is
            // whatever sendActionRequest reports.
            return manager.sendActionRequest(requestCode, object: GetRuntime, RequestHandlerOnRequest {
                override fun onSuccess(request: Request, result: List<String>) = callback(result, null)
                // Success passes the result with a null failure, and failure passes a null result,
                // so the callback gets exactly one of the two.
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)
                override fun onRequest(request: Request) = callback.onRequest(request)
                override fun toString(): String = buildMessage("GetRuntime.call", requestCode)
            })
        }

    }

}
