package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/**
 * Callback interface that notifies about the Client establishing or losing connectivity.
 */
interface ClientHandler {

    /**
     * @param[client] The [client][Client] that's being used for the current connection
     * @param[capabilities] The published [Capabilities] of the remote callee, or _null_ if they
     *                      currently aren't supplied.
     * @param[failure] The [Failure] that occurred that's preventing
     *                 a functioning connection to the Remote
     */
    @Deprecated("As of 1.4.4, use ClientHandler.onConnect", ReplaceWith("onConnect"), DeprecationLevel.ERROR)
    @HandledThread
    fun onConnected(
        client: Client,
        capabilities: Capabilities?,
        failure: Failure?
    ) = onConnect(client, capabilities, failure)

    /**
     * @param[capabilities] The published [Capabilities] of the remote callee.
     */
    @HandledThread
    fun onCapabilities(
        client: Client,
        capabilities: Capabilities
    ) = Unit

    /**
     * @param[capabilities] The published [Capabilities] of the remote callee, or _null_.
     * @param[failure] The [Failure] preventing the connection, or _null_.
     */
    @HandledThread
    fun onConnect(
        client: Client,
        capabilities: Capabilities?,
        failure: Failure?
    ) {
        // Capabilities are forwarded only when present, so onCapabilities never sees null; the
        // failure is ignored here.
        when {
            capabilities != null -> onCapabilities(client, capabilities)
        }
    }

    /**
     * Optional.
     *
     * @param[pending] The list of [Request] objects that were pending at the time of disposal.
     */
    @HandledThread
    fun onDispose(client: Client, pending: List<Request>) {
    }

    /**
     * Builds a ClientHandler from lambdas, for callers that prefer not to implement the interface.
     */
    companion object Factory {

        @JvmOverloads
        @JvmStatic
        fun of(
            @HandledThread onConnect: (Client, Capabilities?, Failure?) -> Unit,
            @HandledThread onCapabilities: ((Client, Capabilities) -> Unit)? = null
        ): ClientHandler {
            return object : ClientHandler {
                override fun toString(): String {
                    // Identity hash tells apart handlers that share no other state.
                    return "ClientHandler[${System.identityHashCode(this)}]"
                }

                /**
                 * Overriding this replaces the default routing, so onCapabilities is only called
                 * where onConnect below or the caller invokes it.
                 */
                override fun onCapabilities(client: Client, capabilities: Capabilities) {
                    onCapabilities?.invoke(client, capabilities)
                }

                /**
                 * The supplied onConnect replaces the default, so capabilities reach
                 * onCapabilities only if the caller's lambda or the caller invokes it.
                 */
                override fun onConnect(client: Client, capabilities: Capabilities?, failure: Failure?) =
                    onConnect.invoke(client, capabilities, failure)
            }
        }
    }
}
