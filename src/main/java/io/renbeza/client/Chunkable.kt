package io.renbeza.client

import androidx.annotation.AnyThread

interface Chunkable {

    /**
     * true if the chunking of objects is enabled
     */
    val chunked: Boolean

    /**
     * Null when processing a chunk has not been attempted yet.
     */
    val processChunkAttempted: Long?

    @AnyThread
    fun processChunk(current: ChunkedList.Chunk): Boolean // If false, stop processing any remaining chunk
}
