/*
 * Selects the supported tipping variants when capabilities are merged.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.domain.TippingVariant

internal object TippingVariantsAccessor : (ClientCapabilities) -> Set<TippingVariant> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.supportedTippingVariants
}
