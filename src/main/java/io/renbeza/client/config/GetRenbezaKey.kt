package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.meta.bundle.sendActionRequest

/**
 * A configuration request to obtain a Renbeza key.
 *
 * The request requires the [Privileges.LOGIN] and [Privileges.CONFIG] privilege.
 *
 * This object can not be used to construct a request; use the [caller], instead.
 */
@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
interface GetRenbezaKey: ConfigAction<RenbezaKey>  {

    /**
     * Exposes the Caller object as a static field, so Java code can reach it as
     * GetRenbezaKey.caller.
     */
    companion object {
        @JvmField val caller = Caller
    }

    /**
     * The type of the key to return; [RenbezaKeyTypes.PASSWORD] if not given to the [Caller].
     */
    val type: RenbezaKeyType

    /**
     * Helper object for calling [GetRenbezaKey] requests.
     */
    object Caller: Action.Caller {

        /**
         * Requests a key of a specific type.
         *
         * The [callback] is invoked with the result of the operation.
         *
         * The [requestCode] can be used to correlate messages across asynchronous calls.
         *
         * @param manager the manager encapsulating the currently executing identity.
         * @param type the type of key to return.
         * @param callback the callback that handles the result of the operation.
         * @param requestCode the custom request code to use for this call.
         * @return true if the request was sent.
         */
        @JvmStatic @JvmOverloads @AnyThread
        @Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
        fun call(manager: ConfigManager, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null , @HandledThread callback: CallerCallback<RenbezaKey>): Boolean {
            // The request object also handles its own outcome. Success passes the key with a null
            // failure, and failure passes a null key.
            return manager.sendActionRequest(requestCode, object: GetRenbezaKey, RequestHandlerOnRequest {
                // The initializer refers to the call's type parameter, which shadows the member.
                // The key type is fixed when the call is made and is PASSWORD when it is omitted.
                override val type: RenbezaKeyType = type
                override fun onSuccess(request: Request, result: RenbezaKey) = callback(result, null)
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)
                override fun onRequest(request: Request) = callback.onRequest(request)
                // The requested key type is added to the log text, so requests for different key
                // types can be told apart.
                override fun toString(): String = buildMessage("GetRenbezaKey.call", requestCode, "type: $type")
            })
        }

    }

}
