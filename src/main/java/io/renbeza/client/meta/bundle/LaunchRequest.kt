/*
 * Exposes an ActionDelegate as a launch action with a Boolean result. The action string comes from
 * the delegate's first argument, and failures are handed back to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.meta.dispatch.DelegatingAction

class LaunchRequest(delegate: ActionDelegate) : DelegatingAction<Boolean>(delegate), LaunchRenbeza {

    override val action = delegate.arg1(String::class.java)

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

}
