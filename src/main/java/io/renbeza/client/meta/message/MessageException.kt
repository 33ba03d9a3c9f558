package io.renbeza.client.meta.message

/**
 * A packet that could not be sent or handled.
 */
open class MessageException(
    packet: Packet,
    message: String?,
    cause: Throwable? = null,
    isRemote: Boolean = false
) : MessageBase(packet, message, cause, isRemote)

/**
 * The reply to a connect request names a protocol this client does not support.
 */
class ProtocolMismatch(response: Packet) : MessageException(response, "protocol mismatch: ${response.sender}", null, true)

/**
 * The detailed failure code of a message id, its packed int form.
 */
fun idCodeOf(id: ModuleId): Int = id.toInt()
