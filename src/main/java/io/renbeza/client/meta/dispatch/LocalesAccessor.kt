/*
 * Selects the supported locales for merging.
 */
package io.renbeza.client.meta.dispatch

import java.util.Locale

internal object LocalesAccessor : (ClientCapabilities) -> Set<Locale> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.supportedLocales
}
