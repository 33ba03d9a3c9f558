/*
 * Wraps a readiness continuation. When a store configuration is given, the store is configured
 * first and onReady runs only from the configure completion callback. Without one, onReady gets
 * the readiness unchanged and is called at once.
 */
package io.renbeza.client.samples

import io.renbeza.client.ClientManager
import io.renbeza.client.Failure
import io.renbeza.client.Readiness
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.domain.Store

class EnsureReadyConfigure (
        private val configureOnStore: ConfigureRenbezaOnStore?,
        private val configManager: ConfigManager,
        private val requestCode: Long?,
        private val onReady: (Readiness?) -> Any?,
        private val clientManager: ClientManager
) : (Readiness?) -> Any? {

    /**
     * The result is whatever ConfigureRenbeza.Caller.call or onReady returns, passed back as Any?.
     */
    override operator fun invoke(readiness: Readiness?): Any? =
            if (configureOnStore != null) {
                // configure and continue everything on configure complete
                ConfigureRenbeza.Caller.call(
                        configManager,
                        configureOnStore,
                        options = null,
                        requestCode = requestCode
                ) { store, failure -> applyCapabilitiesReadiness(onReady, clientManager, readiness, store, failure) }
            } else {
                onReady(readiness)
            }

    companion object {

        /**
         * Ignores both store and failure, so a failed configuration still goes on to onReady. It
         * prefers the readiness from the manager's current capabilities and falls back to the
         * incoming readiness when either is null.
         */
        fun applyCapabilitiesReadiness(
                onReady: (Readiness?) -> Any?,
                clientManager: ClientManager,
                readiness: Readiness?,
                store: Store?,
                failure: Failure?
        ) {
            onReady(clientManager.capabilities?.readiness ?: readiness)
        }
    }
}
