/*
 * Adapts an ActionDelegate to LoginRenbeza with a Boolean result. force comes from the first
 * argument and is false on null, and failures return to the delegate.
 */
package io.renbeza.client.meta.bundle

import android.util.Pair
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.dispatch.DelegatingAction

class LoginRenbezaRequest(delegate: ActionDelegate) : DelegatingAction<Boolean>(delegate), LoginRenbeza {

    override val processingUpdates = delegate.processingUpdates

    override val force = delegate.arg1(Boolean::class.java) ?: false

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

    /**
     * State and key travel together as one android.util.Pair, passed with the credentials callback
     * to dispatchCallback.
     */
    override fun onCredentials(
            request: Request,
            state: LoginRenbeza.State,
            key: RenbezaKey,
            callback: Action.Callback<RenbezaCredentials>,
    ) =
            dispatchCallback(request, Pair(state, key), callback)

}
