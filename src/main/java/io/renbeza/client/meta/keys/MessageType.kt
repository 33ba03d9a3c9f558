package io.renbeza.client.meta.keys

/**
 * The status a message reports to the other app; it travels as its name.
 */
enum class MessageType {
    SUCCEEDED,
    FAILED,
    ACK
}
