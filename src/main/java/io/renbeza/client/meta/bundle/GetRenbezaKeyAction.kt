/*
 * Typed GetRenbezaKey action backed by an ActionDelegate. The key type comes from the delegate's
 * first argument, and failures go back to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.meta.dispatch.DelegatingAction
import io.renbeza.client.meta.bundle2.resolveAs

class GetRenbezaKeyAction(
  delegate: ActionDelegate
) : DelegatingAction<RenbezaKey>(delegate), GetRenbezaKey {
  /**
   * Read once at construction; when the argument is absent, the type is the one that "missing"
   * resolves to.
   */
  override val type: RenbezaKeyType = delegate.arg1(RenbezaKeyType::class.java, false)
    ?: "missing".resolveAs(RenbezaKeyType::class.java)
  override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
}
