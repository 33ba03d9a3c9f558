/*
 * Wraps a generic config action in the typed class that matches the type its delegate reports, so
 * the rest of the client can treat it as that config action. Actions that are not delegates pass
 * through unchanged. The type is worked out through the dispatcher of the given manager and then
 * mapped one to one onto a wrapper.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Manager
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.meta.dispatch.dispatcherOf

/**
 * Returns this action unchanged, its typed wrapper, or null when the reported type is not one of
 * the eleven mapped config types, so callers must handle null.
 */
fun ConfigAction<*>.wrapAction(manager: Manager<ConfigAction<*>>): ConfigAction<*>? {
  if (this !is ActionDelegate) return this
  val delegate = this as ActionDelegate
  // The delegate reports its type relative to the manager's dispatcher; the result is compared by
  // class identity in the branches below.
  val type = delegate.type(dispatcherOf(manager))
  return when(type) {
    GetStore::class.java -> StoreRequest(delegate)
    GetStores::class.java -> StoresRequest(delegate)
    GetCapabilities::class.java -> GetCapabilitiesAction(delegate)
    GetRuntime::class.java -> GetRuntimeAction(delegate)
    GetRenbezaKey::class.java -> GetRenbezaKeyAction(delegate)
    LaunchRenbeza::class.java -> LaunchRequest(delegate)
    LoginRenbeza::class.java -> LoginRenbezaRequest(delegate)
    LoginAtRenbeza::class.java -> LoginAtRenbezaRequest(delegate)
    ConfigureRenbeza::class.java -> ConfigureRenbezaAction(delegate)
    ConfigureAtRenbeza::class.java -> ConfigureAtRenbezaAction(delegate)
    ReleaseRenbeza::class.java -> ReleaseRequest(delegate)
    else -> null
  }
}
