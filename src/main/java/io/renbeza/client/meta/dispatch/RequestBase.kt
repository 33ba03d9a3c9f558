package io.renbeza.client.meta.dispatch

import io.renbeza.client.Request
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Envelope

/**
 * A request that is answered in chunks: each further chunk of a successful answer is fetched as a
 * request of its own ([forChunk]) once the chunk continues the last one ([acceptsChunk]); see
 * [ChunkProcessor], whose checks and failures it uses. [code] is the detailed code of a chunk
 * asked for in a state that takes none.
 */
internal abstract class RequestBase<R>(code: Int) : ChunkProcessor<R>(code) {

    /** The envelope the request is sent with. */
    abstract val envelope: Envelope

    override val requestId: Envelope get() = envelope

    /** The chunk of the last answer, if the answer is chunked. */
    abstract fun chunk(): ChunkList.Chunk?

    override val lastResponse: ChunkList.Chunk? get() = chunk()

    /** The request that fetches the chunk [current] of the answer, sent with [requestId]. */
    abstract fun forChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): R

    override fun fetchChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): R? = forChunk(requestId, current)

    /** Whether [request] succeeded, so that further chunks of its answer may be fetched. */
    abstract fun succeeded(request: Request): Boolean

    override fun canProcess(request: Request): Boolean = succeeded(request)

    /** Whether the chunk [current] continues the last answer. */
    open fun acceptsChunk(current: ChunkedRequestList.ChunkSpan): Boolean = canAccept(current)

    /** [data] as delivered: a chunk list continuing the last answer as a chunked list, see [prepareData]. */
    open fun <T> split(data: T, chunkable: Boolean): Pair<T, FailureImpl?> = prepareData(data, chunkable)

    /** Disposes the request; [clear] also clears its stats. */
    abstract fun dispose(clear: Boolean)

    /** Drops the references the request holds. */
    abstract fun clearReferences()
}
