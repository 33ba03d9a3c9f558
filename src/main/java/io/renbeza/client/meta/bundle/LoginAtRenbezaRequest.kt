/*
 * Adapts an ActionDelegate to LoginAtRenbeza with a Boolean result. It copies the delegate's
 * update and early-result flags and sends results and failures back through the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.meta.dispatch.DelegatingAction

class LoginAtRenbezaRequest(delegate: ActionDelegate) : DelegatingAction<Boolean>(delegate), LoginAtRenbeza {

    override val processingUpdates = delegate.processingUpdates

    override val earlyResult = delegate.earlyResult
    /**
     * Falls back to false when the first argument yields null.
     */
    override val force = delegate.arg1(Boolean::class.java) ?: false

    public override fun onResult(request: io.renbeza.client.Request, result: Boolean?, failure: Failure?) =
            delegate.callOnResult(request, result, failure)

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

}
