/*
 * Gathers the list results that arrive over a chunked request into one list of at most maxSize
 * items. It passes that list to the parent action's onSuccess along with a capped flag. reset
 * drops the gathered items, so the next collection starts empty.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Chunkable
import io.renbeza.client.Request
import io.renbeza.client.asChunked
import io.renbeza.client.chunk
import io.renbeza.client.processChunks

open class ChunkedCollector<T>(val maxSize: Int = Int.MAX_VALUE) : SuspendAction<List<T>>() {

    /**
     * Created on the first success with the size of that first result, and set back to null by
     * reset.
     */
    private var collected: ArrayList<T>? = null

    final override fun onSuccess(request: Request, result: List<T>) {
        if (collected == null) {
            collected = ArrayList(result.size)
        }

        var capped = false

        if ((request as Chunkable).processChunks(result) { item, _, _, _ ->
                collected?.add(item)
                // stops collecting once the limit is reached
                val full = (collected?.size ?: 0) >= maxSize
                // With maxSize 3 and two items already held, the third add brings the size to 3.
                // Capped becomes true and the lambda returns false.
                capped = full
                !full
            }
        ) {
            val chunk = chunk(result)
            // The result also counts as capped when the chunk computed from result reports itself
            // capped.
            super.onSuccess(request, collected.asChunked(request as Chunkable, end = chunk, capped = capped || chunk != null && chunk.capped))
        }
    }

    final override fun reset() {
        super.reset()
        collected = null
    }
}
