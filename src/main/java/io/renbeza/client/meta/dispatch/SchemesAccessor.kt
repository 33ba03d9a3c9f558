/*
 * Selects the supported schemes set for merging.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.domain.Scheme

internal object SchemesAccessor : (ClientCapabilities) -> Set<Scheme> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.supportedSchemes
}
