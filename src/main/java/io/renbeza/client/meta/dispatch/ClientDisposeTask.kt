/*
 * Closes the options' handler, log options and client handler when bits 0, 4 and 3 are set in the
 * closeables mask, then disposes the client's log scope. It runs as a no-argument function so it
 * can be scheduled as a callback.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.ClientOptions

internal class ClientDisposeTask(
        private val options: ClientOptions,
        private val client: ClientImpl,
        private val closeables: Int) : () -> Unit {
    override fun invoke() {
        closeResources()
    }

    fun closeResources() {
        client.closeIfMatches(closeables, 1 shl 0, this.options.handler)
        client.closeIfMatches(closeables, 1 shl 4, this.options.logOptions)
        client.closeIfMatches(closeables, 1 shl 3, this.options.clientHandler)

        // The scope is disposed after the closes above, whatever the mask, so their debug log
        // lines can still be written.
        client.log.scope.dispose()
    }
}
