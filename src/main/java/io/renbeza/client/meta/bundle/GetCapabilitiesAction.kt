/*
 * Typed GetCapabilities action backed by an ActionDelegate. It yields Capabilities and sends
 * failures back to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.meta.dispatch.DelegatingAction

class GetCapabilitiesAction(
  delegate: ActionDelegate
) : DelegatingAction<Capabilities>(delegate), GetCapabilities {
  override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
}
