/*
 * Holds one decoded or outgoing message as an immutable packet: status bits, protocol, id,
 * sequence, options and a map of named bundles read through getBundle and getValue. It acts as
 * Packet, LevelRange and TaskExtras at once, deriving each view from these same fields. The
 * request envelope is parsed lazily from the task bundle and is null whenever required fields are
 * missing or malformed. Equality and hashing use only id, sender and sequence.
 */
package io.renbeza.client.meta.messaging

import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.meta.keys.Modules.BundleKeys
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.logging2.LevelRange
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Category2
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.MessageOptions
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.SequenceTag
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.toModuleId
import io.renbeza.client.meta.util.describeWithArgs
import java.util.Objects
import java.util.UUID

/** A client message holding its bundles by key. */
class ClientMessage(val status: Int,
                    override val sender: ProtocolVersion,
                    override val name: String,
                    val tagText: String?,
                    override val id: ModuleId,
                    val sequence: SequenceTag,
                    val options: MessageOptions,
                    private val data: Map<BundleKey<PersistableBundle>, PersistableBundle>,
                    override val replyTo: Messenger? = null) : Packet, LevelRange, TaskExtras {

    // The packet view of the fields above: the status bits are the type (any bit set is an error),
    // the tag is also the subject replies are matched by, and the options are the reply options.
    override val type: Int get() = status
    override val error: Boolean get() = status != 0
    override val tag: String? get() = tagText
    override val subject: String? get() = tagText
    override val state: SequenceTag get() = sequence
    override val reply: MessageOptions get() = options
    /**
     * The level range is taken from the message options rather than stored separately.
     */
    override val minLevel: Int? get() = options.minLevel
    override val maxLevel: Int? get() = options.maxLevel

    // The nested bundles of the message; the default one is its payload.
    override val payload: PersistableBundle get() = getBundle(TaskExtras.defaultKey) ?: PersistableBundle()
    override val taskBundle: PersistableBundle? get() = getBundle(TaskExtras.taskBundleKey)
    override val posData: PersistableBundle? get() = getBundle(TaskExtras.posBundleKey)
    override val failure: PersistableBundle? get() = getBundle(TaskExtras.failureBundleKey)

    /** A message is the last of its exchange unless its request is a chunk with more to follow. */
    override val isFinal: Boolean get() = requestId?.chunk?.last ?: true

    /**
     * Returns null when the outer bundle or the sub key is absent. Because of erasure the cast to
     * T is unchecked, so a value of another type only fails where the caller uses it.
     */
    override fun <T> getValue(key: BundleKey<PersistableBundle>, subKey: BundleKey<T>) = getBundle(key)?.get(subKey.key) as? T

    /**
     * Looks the bundle up by key equality; an absent bundle gives null.
     */
    override fun getBundle(key: BundleKey<PersistableBundle>) = data[key]

    /**
     * Parsed on the first read of requestId and then cached, including a null result; the lazy is
     * not synchronized.
     */
    private val requestIdLazy = lazy(LazyThreadSafetyMode.NONE) {
        val task = getValue(TaskExtras.taskBundleKey, BundleKeys.Task.request)
        if (task != null) {
            try {
                // A missing label defaults to "pos", and a missing name falls back to the uuid.
                val label = task.getValue(BundleKeys.Task.Request.label) ?: "pos"
                val code = task.getValue(BundleKeys.Task.Request.code)?.toModuleId()
                val uuid = task.getValue(BundleKeys.Task.Request.uuid)
                val name = task.getValue(BundleKeys.Task.Request.name) ?: uuid
                val created = task.getValue(BundleKeys.Task.Request.created)
                val createdMillis = task.getValue(BundleKeys.Task.Request.createdMillis)
                val attempts = task.getValue(BundleKeys.Task.Request.attempts)
                // An unknown kind name makes valueOf throw, and the outer catch turns that into a
                // null envelope.
                val type = task.getValue(BundleKeys.Task.Request.kind)?.let { Category2.valueOf(it) }
                // Both uuid and name are required. A malformed uuid makes fromString throw, which
                // also gives null.
                if (uuid != null && name != null) {
                    val requestUuid = UUID.fromString(uuid)
                    val listing = task.getValue(BundleKeys.Task.Request.listing)?.let {
                        val version = it.getValue(BundleKeys.Listing.Info.version)
                        // Listing info is only built when it carries a version.
                        if (version != null) {
                            val page = it.getValue(BundleKeys.Listing.Info.page) ?: 0
                            val limit = it.getValue(BundleKeys.Listing.Info.limit)
                            // Without an explicit flag, the list ends once page reaches limit:
                            // page 5 with limit 5 gives true, and no limit gives false.
                            val endOfList = it.getValue(BundleKeys.Listing.Info.endOfList) ?: (limit != null && page >= limit)
                            val sortDesc = it.getValue(BundleKeys.Listing.Info.sortDesc) ?: false
                            val canCancel = it.getValue(BundleKeys.Listing.Info.canCancel) ?: true
                            val subType = it.getValue(BundleKeys.Listing.Info.type)?.let {
                                try {
                                    // An out-of-range kind index only drops the sub type; the rest
                                    // of the listing is kept.
                                    Kind.values()[it]
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            ChunkList.Chunk(version, page, limit, sortDesc, endOfList, subType, canCancel)
                        } else null
                    }
                    Envelope(label, code, requestUuid, name, created, attempts, listing, createdMillis, type)
                } else null
            } catch (e: Exception) {
                null
            }
        } else null
    }

    override val requestId: Envelope? get() = requestIdLazy.value

    private val debugLazy = lazy(LazyThreadSafetyMode.NONE) {
        debugString
    }

    /**
     * Status, tag, options and data are ignored, so two messages with the same id, sender and
     * sequence are equal. hashCode uses the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) true else if (other is ClientMessage) {
            id == other.id && sender == other.sender && sequence == other.sequence
        } else false
    }

    override fun hashCode() = Objects.hash(id, sequence, sender)

    val debugString: String
        get() {
            // Bundle contents are only included when the options are verbose.
            return describeWithArgs(id, sequence, sender, tagText, requestId, requestId?.chunk?.sequence, if (options.verbose) data else null)
        }

    /** The [debugString], computed once. */
    val cachedDebugString: String
        get() = debugLazy.value

    /**
     * Verbose messages rebuild the string on each call; others reuse the first string computed.
     */
    override fun toString() = if (options.verbose) debugString else cachedDebugString
}
