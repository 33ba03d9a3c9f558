package io.renbeza.client.meta.dispatch

/**
 * The current client session under the names the domain and handler classes read it by; the
 * session itself is kept by [ClientRegistry].
 */
internal object ClientHolder {

    /** The session, whether or not a target discovery is in progress. */
    val session: ClientImpl? get() = ClientRegistry.getSession()

    val client: ClientImpl? get() = session

    val simpleClient: ClientImpl? get() = session

    fun current(): ClientImpl? = session
}
