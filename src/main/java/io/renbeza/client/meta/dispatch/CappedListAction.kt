/*
 * Passes the outcome of a chunked list request to a caller callback, and keeps fetching chunks
 * while the reported size stays below maxSize. Each result goes to the callback with a null
 * failure, and each failure goes to it with a null list.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.CallerCallback
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request

internal abstract class CappedListAction<T>(
        val callback: CallerCallback<List<T>>,
        private val maxSize: Int = Int.MAX_VALUE)
    : ChunkedListAction<T>() {

    final override fun onChunkedResult(request: Request, result: ChunkedList<T>) {
        // A capped result is passed on as the chunked list itself, except in the platform
        // environment. Otherwise it is cast to ChunkedRequestList and only its items are passed.
        callback.invoke(if (result.chunk.capped && !request.manager.client.clientOptions.integrator.environment.isPlatformEnvironment)
            result
        else
            (result as ChunkedRequestList<T>).items, null)
    }

    /** Evaluate after each chunk whether to continue, or not. */
    final override fun onChunk(size: Int, chunk: ChunkedList.Chunk): Boolean {
        // With the default Int.MAX_VALUE this is true for any size, so fetching is not cut short.
        // With maxSize 50, fetching stops once the reported size reaches 50.
        return size < maxSize
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        callback.invoke(null, failure)
    }
}
