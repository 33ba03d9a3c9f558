/*
 * Selects the configured terminal settings, possibly null, for merging.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.terminal.ConfiguredTerminal

internal object SettingsAccessor : (ClientCapabilities) -> ConfiguredTerminal? {
    override fun invoke(capabilities: ClientCapabilities) = capabilities.terminal
}
