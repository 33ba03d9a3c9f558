/*
 * Builds a ResponseHandler for a RenbezaCredentials reply from the given request and callback, and
 * returns a released credentials value to the dispatcher that ran it.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.message.Packet

internal class CredentialsCallback(
        request: RequestImpl,
        callback: (ResponseHandler<RenbezaCredentials>, Request, Packet?, RenbezaCredentials?, Any?, Boolean) -> Int,
) :
        ResponseHandler<RenbezaCredentials>(RenbezaCredentials::class.java, 210, true, 60000L, request, callback),
        Action.Callback<RenbezaCredentials> {

    /**
     * The cast assumes a ConfigActionManager dispatched this handler. Any other RequestDispatcher
     * makes it throw ClassCastException before clobber is reached.
     */
    override fun releaseValue(manager: RequestDispatcher<*>, value: RenbezaCredentials) {
        (manager as ConfigActionManager).clobber(value)
    }

}
