@file:JvmName("ChunkedUtil")

package io.renbeza.client

import androidx.annotation.AnyThread
import io.renbeza.client.ChunkedList.Chunk
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.ChunkedRequestList

/**
 * Wraps this collection as a [ChunkedList] for [chunkable], using the given chunk boundaries.
 */
fun <T> Collection<T>?.asChunked(chunkable: Chunkable,
                                 start: Chunk? = null,
                                 end: Chunk? = null,
                                 capped: Boolean = false): ChunkedList<T> {
    return ChunkedRequestList.createList(chunkable, this, start, end, capped)
}

/**
 * Wraps [list] as a [ChunkedList] for [chunkable].
 */
@InternalRenbezaApi
fun <T> asChunked(chunkable: Chunkable, list: List<T>): ChunkedList<T> {
    return ChunkedRequestList.ofList(chunkable, list)
}

/**
 * Processes each item of [data] with [callback], taking the chunk from [data].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> processChunks(
    response: Action.ChunkableCallback<T>,
    data: List<T>?,
    @AnyThread callback: ChunkCallback<T>
): Boolean = processChunks(response, data) { item, last, chunk, _ -> callback.invoke(item, last, chunk) }

/**
 * Processes each item of [data] with [callback], taking the chunk from [data].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> processChunks(
    response: Action.ChunkableCallback<T>,
    data: List<T>?,
    @AnyThread callback: ChunkCallbackIndexed<T>
): Boolean = processChunks(response, data, chunk(data), callback)

/**
 * Processes each item of [list] with [callback], taking the chunk from [list].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> Chunkable.processChunks(
    list: List<T>?,
    @AnyThread callback: ChunkCallback<T>
): Boolean = processChunks(this, list, chunk(list)) { item, last, chunk, _ -> callback.invoke(item, last, chunk) }

/**
 * Processes each item of [list] with [callback], taking the chunk from [list].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> Chunkable.processChunks(
    list: List<T>?,
    @AnyThread callback: ChunkCallbackIndexed<T>
): Boolean = processChunks(this, list, chunk(list), callback)

/**
 * Processes each item of [list] with [callback] as part of [chunk].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
@InternalRenbezaApi
fun <T> processChunks(
    chunkable: Chunkable,
    list: List<T>?,
    chunk: Chunk?,
    @AnyThread callback: ChunkCallback<T>
): Boolean = processChunks(chunkable, list, chunk) { item, last, _, _ -> callback.invoke(item, last, chunk) }

/**
 * Processes each item of [list] with [callback] as part of [chunk], indexing items from the chunk's start.
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
@InternalRenbezaApi
fun <T> processChunks(
    chunkable: Chunkable,
    list: List<T>?,
    chunk: Chunk?,
    @AnyThread callback: ChunkCallbackIndexed<T>
): Boolean {
    // A null list does nothing and reports processing as done.
    if (list != null) {
        // For an empty list this is -1, so the loop never runs and no item reports last.
        val last = list.size - 1
        // Items are numbered relative to the chunk's start, e.g. start 40 gives the third item
        // index 42.
        val offset = chunk?.start ?: 0
        for (index in 0..last) {
            // The callback declining an item ends the processing at once
            if (!callback.invoke(list[index], index == last, chunk, index + offset)) {
                // Declining an item is treated as finished rather than pending, so no further
                // chunk is requested.
                return true
            }
        }
        // Still pending while the chunkable takes on the next chunk
        if (chunk != null && !chunk.last && chunkable.processChunk(chunk)) {
            // Pending only when the chunkable accepts the next chunk; if processChunk returns
            // false, processing counts as done.
            return false
        }
    }
    return true
}

/**
 * Processes each item of [result] with [callback], taking the chunk from [result].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> processChunks(
    request: Request,
    result: List<T>?,
    @AnyThread callback: ChunkCallback<T>
): Boolean = processChunks(request, result) { item, last, chunk, _ -> callback.invoke(item, last, chunk) }

/**
 * Processes each item of [result] with [callback], taking the chunk from [result].
 *
 * @return `true` when processing is done, `false` when the next chunk is pending.
 */
@AnyThread
fun <T> processChunks(
    request: Request,
    result: List<T>?,
    @AnyThread callback: ChunkCallbackIndexed<T>
): Boolean = processChunks(request, result, chunk(result), callback)

/**
 * Retrieves the chunk of [chunked], or _null_ if it carries none.
 */
fun chunk(chunked: Any?): Chunk? = when (chunked) {
    is Chunk -> chunked
    is ChunkedList<*> -> chunked.chunk
    is ChunkedListAction<*> -> chunked.chunk
    else -> null
}

/**
 * Whether [chunked] has a [chunk], or is a [Chunkable] marked as chunked.
 */
fun chunked(chunked: Any?): Boolean =
    chunk(chunked) != null || (chunked as? Chunkable)?.chunked == true
