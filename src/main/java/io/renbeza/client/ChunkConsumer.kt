/*
 * Deprecated element-and-chunk callback; DeprecationLevel.ERROR makes any reference to it a
 * compile error.
 */
package io.renbeza.client

import androidx.annotation.AnyThread

@Deprecated(message = "As of 1.5.1, use ChunkCallback<T>", replaceWith = ReplaceWith("ChunkCallback"), level = DeprecationLevel.ERROR)
fun interface ChunkConsumer<T> {
    @AnyThread
    fun accept(element: T, lastInChunk: Boolean, chunk: ChunkedList.Chunk?): Boolean
}
