/*
 * Wraps an ActionDelegate as a ReleaseRenbeza action producing Capabilities, mirroring the
 * delegate's processingUpdates and forwarding failures to it.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.meta.dispatch.DelegatingAction

class ReleaseRequest(delegate: ActionDelegate) : DelegatingAction<Capabilities>(delegate), ReleaseRenbeza {

    override val processingUpdates = delegate.processingUpdates

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

}
