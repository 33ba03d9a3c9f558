/*
 * Envelope is an immutable message descriptor holding an entity, a UUID, an identifier and
 * optional retry, chunk and compatibility data. Its text forms are built lazily and cached without
 * synchronisation: name comes from the UUID and displayText from the identifier, each with the
 * chunk suffix added. Ordering and equality go through compare and matches, both using name by
 * default. Copies come from plus, withChunk and withCompatibility, which return the same instance
 * when nothing would change.
 */
package io.renbeza.client.meta.message

import io.renbeza.client.meta.util.Named
import java.util.UUID
import kotlin.LazyThreadSafetyMode.NONE

class Envelope(val entity: String, val messageId: ModuleId? = null, val id: UUID, val identifier: String, val requestCode: Long? = null, val retry: Int? = null, val chunk: ChunkList.Chunk? = null, val created: Long?, val compatibility: Category2?): Named, Comparable<Envelope> {

    val idText: String by lazy(NONE) {
        id.toString()
    }

    /**
     * The id, followed by the chunk when present.
     */
    override val name: String by lazy(NONE) {
        if (chunk != null) {
            "$idText:${chunk.suffix()}"
        } else idText
    }

    /**
     * The identifier, followed by the chunk when present.
     */
    val displayText: String by lazy(NONE) {
        if (chunk != null) {
            "$identifier:${chunk.suffix()}"
        } else identifier
    }

    override fun compareTo(other: Envelope): Int {
        return compare(other, true)
    }

    /**
     * Compares by [name] when [name] is true, else by [id].
     */
    fun compare(other: Envelope, name: Boolean): Int {
        return if (name) {
            this.name compareTo other.name
        } else {
            id compareTo other.id
        }
    }

    operator fun plus(retryInc: Int): Envelope {
        // A null retry counts as 0, so retry null plus 2 gives retry 2; an increment of 0 or less
        // returns this instance.
        return if (retryInc <= 0) this else Envelope(entity,messageId, id, identifier, requestCode, (retry ?: 0) + retryInc, chunk, created, compatibility)
    }

    /**
     * A changed chunk resets the retry count.
     */
    fun withChunk(chunk: ChunkList.Chunk?): Envelope {
        // An equal chunk returns this, which is the only case where the retry count is kept.
        return if (chunk == this.chunk) this else Envelope(entity, messageId, id, identifier, requestCode, null, chunk, created, compatibility)
    }

    fun withCompatibility(compatibility: Category2?): Envelope {
        // A null compatibility never clears the current one and leaves this instance unchanged.
        return if (compatibility == null || compatibility == this.compatibility) this else Envelope(entity, messageId, id, identifier, requestCode, retry, chunk, created, compatibility)
    }

    fun matches(other: Any?, name: Boolean): Boolean {

        if (other !is Envelope) return false
        if (this === other) return true

        // The flag picks the last criterion: name, which includes the chunk, or the bare id.
        return entity == other.entity && messageId == other.messageId && if (name) this.name == other.name else (id == other.id)

    }

    /**
     * Compares entity, message id and name.
     */
    override fun equals(other: Any?): Boolean {
        return matches(other, true)
    }

    /**
     * Only considers identity.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return displayText
    }

}
