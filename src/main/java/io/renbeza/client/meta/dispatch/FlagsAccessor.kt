/*
 * Selects the supported localised text ids for merging.
 */
package io.renbeza.client.meta.dispatch

internal object FlagsAccessor : (ClientCapabilities) -> Set<Int> {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.supportedLocalisedTextIds
}
