/*
 * Typed ConfigureAtRenbeza action backed by an ActionDelegate. The processingUpdates and
 * earlyResult flags are read once from the delegate at construction, and failure and result
 * callbacks go straight back to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.DelegatingAction

internal class ConfigureAtRenbezaAction(delegate: ActionDelegate)
  : DelegatingAction<Store>(delegate), ConfigureAtRenbeza {
  override val processingUpdates: Boolean = delegate.processingUpdates
  override val earlyResult: Boolean = delegate.earlyResult
  override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
  override fun onResult(request: Request, result: Store?, failure: Failure?) =
    delegate.callOnResult(request, result, failure)
}
