package io.renbeza.client

import androidx.annotation.CallSuper
import io.renbeza.client.ChunkedList.Chunk
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.dispatch.buildMessage
import unnamed.FailureDispatch

/**
 * Specialized [Action] for handling a [ChunkedList].
 *
 * The items of each received chunk are collected. When the last item of a chunk has been processed,
 * [onChunk] decides whether the next chunk is fetched. Once no further chunk is fetched, all collected
 * items are delivered as a single [ChunkedList] to [onChunkedResult].
 */
abstract class ChunkedListAction<T> : Action<List<T>>, RequestHandler {

    /**
     * Items collected so far from the received chunks.
     */
    internal var items: ArrayList<T>? = null

    /**
     * The chunk of the last processed item, if any.
     */
    var chunk: Chunk? = null
        private set

    /**
     * Kept only so toString can identify the request.
     */
    private var requestCode: Long? = null

    /**
     * Number of items collected so far.
     */
    val size: Int
        get() = items?.size ?: 0

    /**
     * Optional, called once the last item of a chunk has been processed, unless that chunk is the last one.
     *
     * @param[size] The number of items collected so far.
     * @param[chunk] The chunk just processed.
     *
     * @return `true` to fetch and process the next chunk, `false` to stop and deliver the items collected so far.
     */
    @HandledThread
    open fun onChunk(size: Int, chunk: Chunk): Boolean {
        return true
    }

    @Deprecated("As of 1.4.0, use ChunkedListAction.onChunk", ReplaceWith("onChunk"), level = DeprecationLevel.ERROR)
    open fun onChunkLegacy(size: Int, chunk: Chunk): Boolean {
        return true
    }

    /**
     * Collects the items of [result], and delivers them to [onChunkedResult] once no further chunk is fetched.
     */
    @HandledThread
    final override fun onSuccess(request: Request, result: List<T>) {
        // The buffer is created on the first chunk and kept across calls, so later chunks append
        // to it until the result is delivered.
        if (items == null)
            items = ArrayList(result.size)
        var aborting = false
        // The lambda returns true to keep going; false ends processing at once, so the collected
        // items are delivered below.
        if (request.processChunks(result) { item, last, c, _ ->
                items?.add(item)
                when {
                    last -> {
                        chunk = c
                        when {
                            // A missing or final chunk leaves nothing to fetch, so processing
                            // stops without asking onChunk.
                            c == null || c.last -> false
                            else -> onChunk(size, c).also { aborting = !it }
                        }
                    }
                    else -> true
                }
            }) {
            // Reached only when no further chunk is pending; a false result means another
            // onSuccess call follows with the next chunk.
            onChunkedResult(
                request,
                items.asChunked(
                    request,
                    end = chunk,
                    capped = aborting || chunk?.capped == true
                )
            )
            // Reset after delivery so a reused action starts a fresh collection for its next
            // request.
            items = null
            chunk = null
        }
    }

    /**
     * A callback containing the entire [chunked][chunk] result.
     */
    @HandledThread
    abstract fun onChunkedResult(request: Request, result: ChunkedList<T>)

    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        items = null
        chunk = null
        FailureDispatch.dispatchFailure(this, manager, request, failure)
    }

    @HandledThread
    @CallSuper
    override fun onRequest(request: Request) {
        // Subclasses overriding this must call super, or toString loses the request code.
        requestCode = request.requestCode
    }

    override fun toString(): String {
        return buildMessage(
            "ChunkedListAction",
            requestCode,
            "size: $size"
        )
    }
}
