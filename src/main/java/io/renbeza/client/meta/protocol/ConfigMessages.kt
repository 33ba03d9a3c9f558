package io.renbeza.client.meta.protocol

import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.message.MessageId

/**
 * The ids of the config messages (module [Modules.MODULE_ONE]) that the config mapper builds and reads.
 */
object ConfigMessages {
    private val STORES = MessageId(Modules.MODULE_ONE, 1)
    private val PIN = MessageId(Modules.MODULE_ONE, 2)
    private val LOGIN = MessageId(Modules.MODULE_ONE, 3)
    private val REQUEST_REFERENCE = MessageId(Modules.MODULE_ONE, 4)
    private val MESSAGE_REFERENCE = MessageId(Modules.MODULE_ONE, 5)
    private val ACK = MessageId(Modules.MODULE_ONE, 6)
    private val DONE = MessageId(Modules.MODULE_ONE, 7)

    @JvmStatic fun stores() = STORES
    @JvmStatic fun pin() = PIN
    @JvmStatic fun login() = LOGIN
    @JvmStatic fun requestReference() = REQUEST_REFERENCE
    @JvmStatic fun messageReference() = MESSAGE_REFERENCE
    @JvmStatic fun ack() = ACK
    @JvmStatic fun done() = DONE
}
