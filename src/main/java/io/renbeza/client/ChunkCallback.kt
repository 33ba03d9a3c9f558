/*
 * Receives one element, whether it ends its chunk, and that chunk.
 */
package io.renbeza.client

import io.renbeza.client.meta.HandledThread

fun interface ChunkCallback<T> {
    @HandledThread
    operator fun invoke(element: T, lastInChunk: Boolean, chunk: ChunkedList.Chunk?): Boolean
}
