/*
 * Same as ChunkCallback, with an extra Int index passed on each call.
 */
package io.renbeza.client

import io.renbeza.client.meta.HandledThread

fun interface ChunkCallbackIndexed<T> {
    @HandledThread
    operator fun invoke(element: T, lastInChunk: Boolean, chunk: ChunkedList.Chunk?, index: Int): Boolean
}
