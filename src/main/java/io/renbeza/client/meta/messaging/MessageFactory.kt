package io.renbeza.client.meta.messaging

import io.renbeza.client.meta.message.MessageHandler
import io.renbeza.client.meta.message.ProtocolSet
import io.renbeza.client.meta.message.ProtocolVersion

object MessageFactory {

    /**
     * Create a [ProtocolSet] using a [name], [options] and [protocols] for being able to encode and decode the message.
     * The version defaults to [1] and the format is [1].
     */
    fun create(version: Int = 1, name: String, options: MessageHandler, protocols: Set<ProtocolVersion>? = null): ProtocolSet {
        return DefaultMessageCodec(version, name, options, protocols)
    }
}
