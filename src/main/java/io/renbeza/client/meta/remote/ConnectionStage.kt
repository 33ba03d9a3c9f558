/*
 * Enumerates connection stages; toString gives each stage's name in lowercase, e.g. "bind_tunnel".
 */
package io.renbeza.client.meta.remote

internal enum class ConnectionStage {
    START,
    BIND,
    BIND_TUNNEL,
    UNBIND;

    override fun toString(): String = name.lowercase()

}
