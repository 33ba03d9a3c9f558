/*
 * Indexed ChunkConsumer taking an extra Int index; DeprecationLevel.ERROR turns any reference into
 * a compile error.
 */
package io.renbeza.client

import androidx.annotation.AnyThread

@Deprecated(message = "As of 1.5.1, use ChunkCallbackIndexed<T>", replaceWith = ReplaceWith("ChunkCallbackIndexed"), level = DeprecationLevel.ERROR)
fun interface ChunkConsumerIndexed<T> {
    @AnyThread
    fun accept(element: T, lastInChunk: Boolean, chunk: ChunkedList.Chunk?, index: Int): Boolean
}
