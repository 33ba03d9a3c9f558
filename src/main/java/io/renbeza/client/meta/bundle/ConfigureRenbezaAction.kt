/*
 * Typed ConfigureRenbeza action backed by an ActionDelegate. The query is read from the delegate's
 * first argument as a String, failures go back to the delegate, and store lists with their
 * callback are passed to dispatchCallback.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.DelegatingAction

internal class ConfigureRenbezaAction(delegate: ActionDelegate)
  : DelegatingAction<Store>(delegate), ConfigureRenbeza {
  override val processingUpdates: Boolean = delegate.processingUpdates
  /**
   * Null when the delegate has no first String argument.
   */
  override val query: String? = delegate.arg1(String::class.java) as String?
  override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
  override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) =
    dispatchCallback(request, stores, callback)
}
