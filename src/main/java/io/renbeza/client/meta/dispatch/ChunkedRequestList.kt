/*
 * Wraps a plain list of items in a request envelope that carries chunk bounds, and passes all List
 * behaviour through to the items. The Factory builds instances from a request subject and checks
 * or derives the envelope's chunk on the way. toOutput picks a rendering by the output type's
 * delegate. Plain strings come straight from the items and chunk. JSON, CSV and bundle forms are
 * built by feeding the fields through appendTo into a StatsBuilder.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Kind
import java.util.Objects
import kotlin.LazyThreadSafetyMode.PUBLICATION
import io.renbeza.client.delegate

/**
 * The constructor is private, so every instance comes from the Factory methods below.
 */
internal class ChunkedRequestList<T: Any?> private constructor(
    val chunkKey: Envelope,
    override val requestCode: Long?,
    val items: List<T>
) : ChunkedList<T>, List<T> by items, StatWriter {

    override val requestId: String = chunkKey.name

    /**
     * The value is computed on first access; under PUBLICATION, racing threads may each compute
     * it, but only one value is kept. This throws if the envelope carries no chunk at that moment.
     */
    override val chunk: ChunkedList.Chunk by lazy(PUBLICATION) {
        ChunkSpan(chunkKey.chunk!!)
    }

    /**
     * Equality is lenient, so any List with the same elements is equal, which agrees with hashCode
     * hashing the items only.
     */
    override fun equals(other: Any?): Boolean {
        return matches(other, true)
    }

    /**
     * Strict mode also requires an equal chunk when the other side is a ChunkedList. A list that
     * is not a ChunkedList is still compared by items alone.
     */
    fun matches(other: Any?, lenient: Boolean): Boolean {
        if (other !is List<*>) {
            return false
        }
        if (this === other) {
            return true
        }
        if (!lenient && other is ChunkedList<*>) {
            return chunk == other.chunk && items == other
        }
        return items == other
    }

    /**
     * Hashes items only, so any lists equal under lenient matching hash alike.
     */
    override fun hashCode() = items.hashCode()

    override fun toString() = describe(this)

    override fun <R> addTo(builder: StatsBuilder<R>, alternate: Boolean, index: Int?) = appendTo(builder, this, alternate, index)

    /**
     * Returns true for an empty list. A single item counts as immutable unless it is a mutable
     * Output. For example, [plain, mutableOutput] is reported immutable, because its first item is
     * not an Output.
     */
    override fun immutable() = when (items.size) {
        0 -> true
        1 -> {
            val item = items[0]
            item !is Output || item.immutable()
        }
        else -> {
            //
            // Only lists starting with an output are checked item by item; non-output items count as immutable.
            //
            if (items[0] !is Output) {
                true
            }
            else {
                items.all {
                    it !is Output || it.immutable()
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> toOutput(type: OutputType<R>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): R {
        // The switch uses the delegate of the type, so localised variants map onto the base
        // OutputTypes.
        return when (type.delegate()) {
            OutputTypes.STRING -> {
                if (alternate) {
                    itemsToString(this)
                }
                else {
                    describe(this)
                }
            }
            OutputTypes.SHORT_STRING -> {
                itemsToString(this)
            }
            OutputTypes.JSON -> {
                toJson(this, type as OutputType<String>, alternate)
            }
            OutputTypes.JSON_OBJECT -> {
                // The list is first rendered as a JSON string through a localised JSON type, then
                // parsed into an object.
                val json = this.toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)
                parseJson(json)
            }
            OutputTypes.CSV -> {
                toCsv(this, type as OutputType<String>, alternate, index)
            }
            OutputTypes.BUNDLE -> {
                toBundle(this, type as OutputType<PersistableBundle>, alternate)
            }
            else -> {
                // Unlisted types render the list themselves.
                type.resolveOutput(this, alternate, index, logLevel, tag)
            }
        } as R
    }

    /**
     * Adapts a message-level chunk to the ChunkedList.Chunk interface.
     */
    class ChunkSpan(span: ChunkList.Chunk) : ChunkList.Chunk(span), ChunkedList.Chunk {

        /**
         * Ordering looks only at the chunk number, not at start or end.
         */
        override fun compareTo(other: ChunkedList.Chunk): Int = chunk.compareTo(other.chunk)

        /**
         * Returns the same instance when the kind change yields the same chunk. Otherwise it
         * rewraps, so the result stays a ChunkSpan.
         */
        override fun withKind(kind: Kind?): ChunkSpan {
            val ds = super.withKind(kind)
            return if (ds === this) {
                this
            }
            else {
                ChunkSpan(ds)
            }
        }
    }

    companion object Factory {

        /**
         * An existing ChunkedRequestList is returned as is. Any other subject must be a
         * ChunkProcessor, or the cast throws.
         */
        fun <T> ofList(subject: Chunkable, list: List<T>): ChunkedRequestList<T> {
            if (list is ChunkedRequestList<T>) {
                return list
            }
            subject as ChunkProcessor<*>

            val chunkKey = subject.requestId
            val chunk = chunkKey.chunk
            // A missing chunk fails with 320/1220, and the message is "!" followed by the subject.
            if (chunk == null) {
                val reason = "!" + subject
                FailureImpl(code = 320, detailedCode = 1220, message = reason).raiseFailureException(subject as? RequestImpl)
            }
            // A list longer than the chunk end fails with 320/1230. For example, 12 items against
            // an end of 10 gives the message "12 > 10".
            if (list.size > chunk.end!!) {
                val reason = "${list.size} > ${chunk.end}"
                FailureImpl(code = 320, detailedCode = 1230, message = reason).raiseFailureException(subject as? RequestImpl)
            }
            return ChunkedRequestList(chunkKey, subject.requestCode, list)
        }

        fun <T> createList(subject: Chunkable, source: Collection<T>?, start: ChunkedList.Chunk? = null, end: ChunkedList.Chunk? = null, serverCapped: Boolean = false): ChunkedRequestList<T> {
            subject as ChunkProcessor<*>
            // An explicit end chunk wins. Otherwise the envelope's chunk is used, but only if it
            // is already a ChunkedList.Chunk.
            val reference = end ?: subject.requestId.chunk as? ChunkedList.Chunk
            val chunkStart = start?.start ?: 0
            // Example: with no reference, a start chunk beginning at 10 and 5 items, the chunk is
            // number 0 spanning 10 to 15. It is capped only if serverCapped is set, and it is
            // marked last.
            val chunk = ChunkList.Chunk(
                chunk = reference?.chunk ?: 0,
                start = chunkStart,
                endValue = reference?.end ?: ((source?.size ?: 0) + chunkStart),
                capped = (reference?.capped ?: false) || serverCapped,
                last = reference?.last ?: true
            )
            val key = subject.requestId.withChunk(chunk)
            // A null source becomes an empty list. A collection that is not a List is copied.
            val list = when (source) {
                null -> emptyList()
                is List<T> -> source
                else -> source.toList()
            }
            return ChunkedRequestList(key, subject.requestCode, list)
        }

        /**
         * The result may be a plain empty ArrayList instead of a ChunkedRequestList.
         */
        fun <T : Any?> asChunked(request: ChunkProcessor<*>, payload: Collection<T>?): List<T> {
            val key = request.requestId
            val code = request.requestCode
            val list = when (payload) {
                null -> ArrayList(0)
                is List<T> -> payload
                else -> ArrayList(payload)
            }
            return when (list) {
                is ChunkList<T> -> {
                    //
                    // Repackage a ChunkList as a ChunkedList carrying the request's envelope with the list's chunk.
                    //
                    ChunkedRequestList(key.withChunk(list.chunk), code, list.items)
                }
                is ChunkedRequestList<T> -> {
                    // The same instance is reused when the request's chunk matches. Otherwise the
                    // items are rewrapped with the request's envelope and code but the list's own
                    // chunk.
                    if (key.chunk == list.chunkKey.chunk) {
                        list
                    }
                    else {
                        ChunkedRequestList(key.withChunk(list.chunkKey.chunk), code, list.items)
                    }
                }
                else -> {
                    // A plain list under a request whose envelope already has a chunk yields an
                    // empty list, and its items are dropped.
                    if (key.chunk != null) {
                        ArrayList(0)
                    }
                    else {
                        //
                        // Wrap a standard list as a ChunkedList holding a single, uncapped and last chunk.
                        //
                        val chunk = ChunkList.Chunk(
                            0,
                            0,
                            list.size,
                            false,
                            true
                        )
                        ChunkedRequestList(key.withChunk(chunk), code, list)
                    }
                }
            }
        }

        /**
         * Fields are written in a fixed order: list, requestId, requestCode, chunk. The alternate
         * flag only affects the list and chunk fields.
         */
        fun <R, T: Any?> appendTo(builder: StatsBuilder<R>, ctx: ChunkedRequestList<T>, alternate: Boolean, index: Int?): StatsBuilder<R> = builder
            .appendField("list", ctx.items, alternate = alternate)
            .appendField("requestId", ctx.requestId)
            .appendField("requestCode", ctx.requestCode)
            .appendField("chunk", ctx.chunk, alternate = alternate)

        private fun itemsToString(ctx: ChunkedRequestList<*>) = ctx.items.toString()
        private fun describe(ctx: ChunkedRequestList<*>) = "${ctx.chunkKey.chunk}=${ctx.items}"
        /**
         * Bundle and JSON output pass a null index; only CSV passes one through.
         */
        private fun toBundle(ctx: ChunkedRequestList<*>, type: OutputType<PersistableBundle>, alternate: Boolean): PersistableBundle? = appendTo(BundleOutput(type), ctx, alternate, null).build()
        private fun toJson(ctx: ChunkedRequestList<*>, type: OutputType<String>, alternate: Boolean): String = appendTo(JsonOutput(type), ctx, alternate, null).build()
        private fun toCsv(ctx: ChunkedRequestList<*>, type: OutputType<String>, alternate: Boolean, index: Int?): String = appendTo(CsvOutput(type, index), ctx, alternate, index).build()
    }
}
