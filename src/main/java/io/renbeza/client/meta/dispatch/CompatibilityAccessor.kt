/*
 * Selects the supported actions map when capabilities are merged.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility

internal object CompatibilityAccessor : (ClientCapabilities) -> Map<Class<out Action<*>>, ClientCompatibility> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.supportedActions
}
