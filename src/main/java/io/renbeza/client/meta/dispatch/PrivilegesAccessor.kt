/*
 * Selects the privileges set when capabilities are merged.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Privilege

internal object PrivilegesAccessor : (ClientCapabilities) -> Set<Privilege> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.privileges
}
