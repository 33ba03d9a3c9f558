/*
 * Connects the login-at action to the caller's CallerCallback. On top of the plain success and
 * request hooks, it passes aborts on and runs SignalingAction's failure handling.
 */
package io.renbeza.client.config

import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.onAbort
import io.renbeza.client.onRequest

internal class LoginAtRenbezaCallRequest(override val force: Boolean, private val callback: CallerCallback<Boolean>, private val requestCode: Long?) : SignalingAction<Boolean>(), LoginAtRenbeza, RequestHandlerOnRequest, RequestHandlerOnAbort {

    override fun onSuccess(request: Request, result: Boolean) {
        callback.invoke(result, null)
    }

    /**
     * The aborted flag and the cause go to the callback unchanged, and the cause may be null.
     */
    override fun onAbort(request: Request, aborted: Boolean, cause: Failure?) {
        callback.onAbort(request, aborted, cause)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // SignalingAction's own failure handling runs first, and only then does the caller receive
        // (null, failure). The qualified super call selects that implementation among the
        // supertypes.
        super<SignalingAction>.onFailure(manager, request, failure)
        callback.invoke(null, failure)
    }

    override fun onRequest(request: Request) {
        callback.onRequest(request)
    }

    override fun toString(): String {
        return buildMessage("LoginAtRenbeza.call", requestCode)
    }

}
