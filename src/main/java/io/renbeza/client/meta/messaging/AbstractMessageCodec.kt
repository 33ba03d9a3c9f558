/*
 * Converts between Packet objects and Android Message objects. The id goes in what, the protocol
 * in arg1 and the sequence in arg2, and each bundle of the protocol's bundle set goes into the
 * message data under its key. Subclasses supply the bundle set for each protocol and build packets
 * through newMessage. Decoding does not throw on bad content; it sets status bits instead: 1 no
 * reply-to, 2 no bundle set, 4 default bundle missing, 8 no data, 0x10 a bundle failed to read.
 * The selected protocol is shared state and always stays one of the sorted supported list.
 */
package io.renbeza.client.meta.messaging

import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.PersistableBundle
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.logging2.error
import io.renbeza.client.meta.message.MessageHandler
import io.renbeza.client.meta.message.MessageException
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolSet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.SequenceTag
import io.renbeza.client.meta.util.describeWithArgs
import java.util.concurrent.atomic.AtomicInteger

abstract class AbstractMessageCodec(
        format: Int,
        version: Int,
        override val name: String,
        final override val options: MessageHandler,
        protocols: Set<ProtocolVersion>? = null) : ProtocolSet {

    val log = options.log + LOG_TAG

    /**
     * Sequence counter shared by all outgoing requests of this codec instance;
     * DefaultMessageCodec.request increments it.
     */
    val counter = AtomicInteger(0)

    // select protocol explicitly or fall back to the version and format
    private var protocol: ProtocolVersion = options.protocol ?: ProtocolVersion(version, format)

    /**
     * Must be initialised after protocol and before init, because init reads both. Given protocols
     * are sorted, and an empty set makes first() in init throw NoSuchElementException.
     */
    private val supported = protocols?.toList()?.sorted() ?: listOf(protocol)

    init {

        // when the selected protocol is not supported, use the first from the list
        if (!supported.contains(protocol)) {
            // Because the list is sorted, this falls back to the lowest supported protocol.
            setProtocol(supported.first())
        }

    }

    final override val defaultProtocol: ProtocolVersion get() = protocol

    final override fun supports(protocol: ProtocolVersion?) = protocol in supported

    final override val protocols: List<ProtocolVersion> get() = supported

    override fun iterator(): Iterator<ProtocolVersion> = supported.iterator()

    final override fun setProtocol(protocol: ProtocolVersion) {
        // An unsupported protocol is ignored without error, so protocol always stays inside the
        // supported list.
        if (supports(protocol)) {
            this.protocol = protocol
        }
    }

    /**
     * ORs the missing-content bits into status and returns it, so bits already set are kept.
     * Example: if a bundle set exists but data lacks its default key, the result is 0 or 4 = 4; if
     * data is null, it is 4 or 8 = 12.
     */
    fun checkStatus(protocol: ProtocolVersion, data: Map<BundleKey<PersistableBundle>, PersistableBundle>?, status: Int = 0): Int {
        var result = status
        val bundleSet = getBundleSet(protocol)

        if (bundleSet != null) {
            val value = data?.get(bundleSet.defaultKey)

            // missing default message
            if (value == null || value.isEmpty) {
                result = result or 4
            }
        } else {
            // missing bundle-set
            result = result or 2
        }

        // missing data-bundle
        if (data == null) {
            result = result or 8
        }

        return result

    }

    /**
     * Takes a Message from the global pool. Throws MessageException when the sender protocol has
     * no bundle set, before any bundle is written.
     */
    override fun toMessage(message: Packet, replyTo: Messenger): Message {
        val msg = Message.obtain()

        msg.setMessageId(message.id)
        msg.setProtocol(message.sender)
        msg.setSequence(message.state)
        msg.replyTo = replyTo

        // get all bundles
        val set = getBundleSet(message.sender) ?: throw MessageException(message, "!" + message.sender)

        for (bundle in set) {
            msg.writeBundle(bundle.key, message.getBundle(bundle))
        }

        return msg
    }

    /**
     * Returns whether the bundle was written; a null or empty chunk leaves the message data
     * untouched.
     */
    fun Message.writeBundle(key: String, chunk: PersistableBundle?): Boolean {
        // don't write empty bundles
        return if (chunk == null || chunk.isEmpty) false else {
            data.putParcelable(key, chunk)
            true
        }
    }

    /**
     * Returns a packet even for malformed input, turning problems into status bits and logged
     * errors. The protocol is taken from arg1 without checking it against the supported list.
     */
    override fun fromMessage(msg: Message): Packet {
        var status = 0

        // a message without a reply-to is logged and flagged
        val replyTo = msg.replyTo ?: let {
            status = status or 1
            log.error("__a4d6fe8b2432ac6e000d846750b037a7a1fc12629555b1f70df872bc28c937bf__%s__1b98ce22e8b882a24b047a8c7358d911__%s", msg, this)
            null
        }

        // just trust sender protocol and pull everything out according to that
        val protocol = msg.getProtocol()

        // A linked map keeps the bundles in the order the bundle set yields them.
        val data = LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle>()

        // get all bundles
        val set = getBundleSet(protocol)

        set ?: let {
            log.error("__74bae73ad6c4e89900437f7abdee8afb05f3a63b09a9d62e89c891d272bf1147__%s__1b98ce22e8b882a24b047a8c7358d911__%s", protocol, msg)
            status = status or 2

            // no bundles can be read for an unsupported protocol
            return newMessage(msg.getMessageId(), protocol, msg.getSequence(), status, data, replyTo)
        }

        // read the bundles
        for (bundle in set) {
            try {
                val chunk = msg.readBundle(bundle.key)
                if (chunk != null && !chunk.isEmpty) {
                    data[bundle] = chunk
                }
            } catch (e: Exception) {
                log.error(e, "__53de0caab45b43306c55fa11159486756410488d84bf15787acde0b4797366df__%s__1b98ce22e8b882a24b047a8c7358d911__%s", bundle, msg)
                // A failing bundle is skipped and flagged, and the remaining bundles are still
                // read.
                status = status or 0x10
            }
        }

        // check that it contains the default message bundle
        if (data[set.defaultKey] == null) {
            status = status or 4
        }

        return newMessage(msg.getMessageId(), protocol, msg.getSequence(), status, data, replyTo)
    }

    fun Message.readBundle(key: String): PersistableBundle? {
        // peekData avoids creating an empty data bundle on a message that has none. The class
        // loader is set before unparcelling so the value is unmarshalled with this codec's loader.
        // Anything that is not a non-empty PersistableBundle reads as null.
        return if (peekData() != null) {
            (data.apply {
                classLoader = AbstractMessageCodec::class.java.classLoader
            }.getParcelable<Parcelable>(key) as? PersistableBundle)?.takeIf { it.size() > 0 }
        } else null
    }

    /** Create a new message. */
    abstract fun newMessage(id: ModuleId, protocol: ProtocolVersion, sequence: SequenceTag, status: Int, data: Map<BundleKey<PersistableBundle>, PersistableBundle>, replyTo: Messenger?, tagText: String? = null): Packet

    override fun toString() = describeWithArgs(protocol, options)

}
