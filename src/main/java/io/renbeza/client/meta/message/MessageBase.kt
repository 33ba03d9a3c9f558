package io.renbeza.client.meta.message

/**
 * An error about one [Packet]: [id] is the packet's message id, and [isRemote] tells whether the
 * other app reported it.
 */
open class MessageBase(
    val packet: Packet,
    message: String?,
    cause: Throwable? = null,
    val isRemote: Boolean = false
) : RuntimeException(message, cause) {

    val id: ModuleId get() = packet.id
}
