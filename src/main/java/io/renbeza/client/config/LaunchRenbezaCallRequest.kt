/*
 * Maps the manager's request lifecycle onto the caller's CallerCallback for the launch action.
 * Success delivers (result, null), failure delivers (null, failure), and request notifications are
 * passed on unchanged.
 */
package io.renbeza.client.config

import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.onRequest

internal class LaunchRenbezaCallRequest(override val action: String?, private val callback: CallerCallback<Boolean>, private val requestCode: Long?) : LaunchRenbeza, RequestHandlerOnRequest {

    override fun onSuccess(request: Request, result: Boolean) {
        callback.invoke(result, null)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        callback.invoke(null, failure)
    }

    override fun onRequest(request: Request) {
        callback.onRequest(request)
    }

    override fun toString(): String {
        // For action "start" the extra fragment is action: 'start'; a null action passes null for
        // that argument.
        return buildMessage("LaunchRenbeza.call", requestCode,
            action?.let { "action: '$it'" })
    }
}
