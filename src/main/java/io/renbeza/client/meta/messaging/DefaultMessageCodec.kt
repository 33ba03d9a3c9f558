/*
 * Format-1 codec that uses TaskExtras as the bundle set for any protocol of format 1 or above, and
 * builds every packet as a ClientMessage. Incoming messages, new requests and replies all pass
 * their data through checkStatus. Each takes the options registered for its message id, or
 * fallback options named after the codec.
 */
package io.renbeza.client.meta.messaging

import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.BundleSet
import io.renbeza.client.meta.message.MessageHandler
import io.renbeza.client.meta.message.MessageOptions
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ModuleList
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.SequenceTag

class DefaultMessageCodec(
        version: Int = 1,
        name: String,
        options: MessageHandler,
        protocols: Set<ProtocolVersion>? = null)
    : AbstractMessageCodec(1, version, name, options, protocols) {

    /**
     * Fallback used when the handler has no options for an id.
     */
    private val defaultOptions = MessageOptions(type = name)

    /**
     * Lists the codec's description, followed by each of the three task bundle keys with the names
     * the registry holds for them.
     */
    override val signature: String get() {
        with(StringBuilder(toString())) {
            return append("\n - ")
                    .append(TaskExtras.taskBundleKey)
                    .append(" = ")
                    .append(Modules.REGISTRY.namesFor(TaskExtras.taskBundleKey))
                    .append("\n - ")
                    .append(TaskExtras.posBundleKey)
                    .append(" = ")
                    .append(Modules.REGISTRY.namesFor(TaskExtras.posBundleKey))
                    .append("\n - ")
                    .append(TaskExtras.failureBundleKey)
                    .append(" = ")
                    .append(Modules.REGISTRY.namesFor(TaskExtras.failureBundleKey))
                    .toString()
        }
    }

    /** Messages that came with a [Messenger] to reply to are named "remote". */
    override fun newMessage(
            id: ModuleId,
            protocol: ProtocolVersion,
            sequence: SequenceTag,
            status: Int,
            data: Map<BundleKey<PersistableBundle>, PersistableBundle>,
            replyTo: Messenger?,
            tagText: String?): TaskExtras {
        // Status bits from decoding are kept, because checkStatus only ORs more bits in.
        return ClientMessage(
                checkStatus(protocol, data, status),
                protocol,
                if (replyTo == null) name else "remote",
                tagText,
                id,
                sequence,
                optionsFor(id),
                data,
                replyTo)
    }

    fun optionsFor(messageId: ModuleId) = options.getOptions(messageId) ?: defaultOptions

    override fun getBundleSet(protocol: ProtocolVersion): BundleSet? {
        // Format 0 or below has no bundle set, so toMessage throws and fromMessage flags bit 2.
        return if (protocol.format >= 1) TaskExtras else null
    }

    /**
     * Outgoing requests have no reply-to. Their sequence takes the next counter value, starting at
     * 1, and is marked as not a reply.
     */
    override fun request(id: ModuleId, data: Map<BundleKey<PersistableBundle>, PersistableBundle>, protocol: ProtocolVersion, tagText: String?): TaskExtras {
        return ClientMessage(
                checkStatus(protocol, data),
                protocol,
                name,
                tagText,
                id,
                SequenceTag(counter.incrementAndGet(), false),
                optionsFor(id),
                data)
    }

    /**
     * The reply keeps the original id and sequence number with the reply flag set, so both match
     * the request's.
     */
    override fun reply(message: Packet, data: Map<BundleKey<PersistableBundle>, PersistableBundle>, protocol: ProtocolVersion, tagText: String?): TaskExtras {
        return ClientMessage(
                checkStatus(protocol, data),
                protocol,
                name,
                tagText,
                message.id,
                message.state.copy(reply = true),
                optionsFor(message.id),
                data)
    }

    override fun getSession(protocol: ProtocolVersion): ModuleList? {
        // Only version 1 or above gets the registry as its session.
        return if (protocol.version >= 1) Modules.REGISTRY else null
    }

}
