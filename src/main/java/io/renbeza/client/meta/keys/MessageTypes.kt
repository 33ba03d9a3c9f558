package io.renbeza.client.meta.keys

/**
 * The ids of the messages the client connection sends on its own: the connect handshake, notices
 * (a reason or a failure) and log uploads.
 */
object MessageTypes {

    @JvmStatic fun connect() = LevelSet.topLevel

    val notice get() = LevelSet.defaultLevel

    @JvmStatic fun logs() = LevelSet.minLevel
}
