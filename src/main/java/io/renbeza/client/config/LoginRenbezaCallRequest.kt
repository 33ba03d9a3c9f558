/*
 * Connects the handler-based login to both objects the caller supplied. Credential requests go to
 * the LoginRenbezaOnCredentials, while results, aborts and request notices go to the
 * CallerCallback.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.onAbort
import io.renbeza.client.onRequest

internal class LoginRenbezaCallRequest(override val force: Boolean, private val callback: CallerCallback<Boolean>, private val credentials: LoginRenbezaOnCredentials, private val requestCode: Long?) : SignalingAction<Boolean>(), LoginRenbeza, RequestHandlerOnRequest, RequestHandlerOnAbort {

    override fun onSuccess(request: Request, result: Boolean) {
        callback.invoke(result, null)
    }

    override fun onAbort(request: Request, aborted: Boolean, cause: Failure?) {
        callback.onAbort(request, aborted, cause)
    }

    override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
        // Inside this method, callback names the Action.Callback parameter, which shadows the
        // CallerCallback field. Credentials therefore flow back through the handler's callback,
        // and the caller's result callback is not touched here.
        credentials.onCredentials(request, state, key, callback)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Base failure handling runs first, then the caller receives (null, failure).
        super<SignalingAction>.onFailure(manager, request, failure)
        callback.invoke(null, failure)
    }

    override fun onRequest(request: Request) {
        callback.onRequest(request)
    }

    override fun toString(): String {
        // For force true the extra fragment reads force: true.
        return buildMessage("LoginRenbeza.call", requestCode, "force: $force")
    }

}
